package com.welvavex.mobile.log;

import android.util.Log;

/**
 * Static logging front end used by the weather and REST code.
 */
public final class Logger {

    private static final String TAG = "Welvavex";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
