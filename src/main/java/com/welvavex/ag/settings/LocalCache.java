package com.welvavex.ag.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavex.mobile.android.util.AndroidUtils;

/**
 * The app's cached files (the cache directory) and what is recorded about them (a preferences
 * file), both dropped when the user clears the app's data.
 */
public class LocalCache {

    public static final String METADATA_PREFS = "local_cache_metadata";

    private final Context context;

    public LocalCache(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Deletes every cached file. */
    public void clearEntries() {
        AndroidUtils.clearDirectory(context.getCacheDir().getAbsolutePath());
        if (context.getExternalCacheDir() != null) {
            AndroidUtils.clearDirectory(context.getExternalCacheDir().getAbsolutePath());
        }
    }

    /** Deletes every cached file and what was recorded about them. */
    public void clear(Context context) {
        clearEntries();
        clearMetadata();
    }

    /** Forgets what was recorded about the cached files. */
    public void clearMetadata() {
        SharedPreferences prefs = context.getSharedPreferences(METADATA_PREFS, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }
}
