package com.welvavex.ag.nabu.fragment.assetIcon;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AssetCache {
    private File directory;

    /**
     * Uses a directory called "Asset" in the external cache when storage is mounted, the internal cache otherwise.
     */
    public AssetCache(Context context) {
        //Find the dir at SDCARD to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // Icons go into an Asset subfolder of the external cache. The fallback is the internal
            // cache dir itself, so clear() then deletes that whole directory's files.
            directory = new File(context.getApplicationContext().getExternalCacheDir().getAbsolutePath(), "Asset");
        } else {
            directory = context.getCacheDir();
        }
        if (!directory.exists()) {
            directory.mkdirs();

        }
    }

    /**
     * @param url
     * @return the cache file for the url
     */
    public File fileFor(String url) {
        // The name is the URL's decimal hashCode, possibly negative, with no extension.
        String filenameInt = String.valueOf(url.hashCode());
        File f = new File(directory, filenameInt);
        return f;
    }

    /**
     * Remove all cached images
     */
    public void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

}
