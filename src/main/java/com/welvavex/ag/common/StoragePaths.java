package com.welvavex.ag.common;

import android.content.Context;

import java.io.File;

/**
 * Directories where the app keeps downloaded files.
 */
public final class StoragePaths {

    private StoragePaths() {
    }

    /**
     * @return the directory name under the app's files directory (external when mounted); it is
     *         created when missing
     */
    public static File getDirectory(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
