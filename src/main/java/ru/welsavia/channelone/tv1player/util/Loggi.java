/*
 * Wraps android.util.Log at debug, warning and error levels. Overloads without a tag use
 * "TV1PLAYER", and those with a Throwable hand its stack trace to logcat.
 */
package ru.welsavia.channelone.tv1player.util;

import android.util.Log;

/**
 * The component's logger: every message goes to logcat under one tag unless a tag is given.
 */
public final class Loggi {

    private static final String TAG = "TV1PLAYER";

    private Loggi() {
    }

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * A message given with a throwable is passed as is, without the null conversion.
     */
    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
