package com.welvavex.mobile.android.util;

import java.io.File;

/**
 * File system helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Deletes the file or directory at path together with everything below it.
     *
     * @return true when nothing is left at path
     */
    public static boolean deleteRecursive(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursive(new File(path));
    }

    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
