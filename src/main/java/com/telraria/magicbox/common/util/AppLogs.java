/*
 * Thin wrappers over android.util.Log. The one-argument forms log under the tag MagicBox, and the
 * two-argument forms under the caller's tag.
 */
package com.telraria.magicbox.common.util;

import android.util.Log;

/**
 * The app's log calls, all under one tag.
 */
public class AppLogs {

    private static final String TAG = "MagicBox";

    public static void e(String message) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(int message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
