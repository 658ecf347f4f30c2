package com.welvavex.mobile;

import android.content.Context;

import com.welvavex.ag.nabu.wrapper.DataManager;

/**
 * Tells whether the app's local data store can be used.
 */
public class DaoSession {

    private static DaoSession instance = null;

    private final Context context;

    private DaoSession(Context context) {
        this.context = context;
    }

    public static synchronized DaoSession getInstance(Context context) {
        if (instance == null) {
            instance = new DaoSession(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when the store's database is open.
     */
    public boolean isReady() {
        return DataManager.getInstance(context).isDbOpen();
    }
}
