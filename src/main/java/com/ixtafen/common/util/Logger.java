/*
 * Each level method checks the shared enabled flag before writing under the fixed tag, so clearing
 * that one flag silences every level at once. log and debug write at the same debug level.
 */
package com.ixtafen.common.util;

import android.util.Log;

/**
 * Writes to logcat under one tag while enabled; App turns it off in the main process.
 */
public class Logger {

    private static final String TAG = "IXTAFEN";

    /**
     * Public and mutable. It starts true, so messages are written until some code sets it to
     * false.
     */
    public static boolean enabled = true;

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            Log.w(TAG, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }
}
