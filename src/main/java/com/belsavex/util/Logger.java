/*
 * Log lines through android.util.Log, under the caller's tag or this class's own.
 */
package com.belsavex.util;

import android.util.Log;

/**
 * Thin static wrappers over android.util.Log; the one-argument forms log under the fixed tag
 * "Logger", the two-argument forms under the caller's tag, and each name maps to its level (log is
 * verbose).
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
