/*
 * Static logging wrapper: errors go to Android's Log.e with the exception, and debug messages are
 * discarded.
 */
package com.elbetra.sweekandroid.utils.logger;

import android.util.Log;

public class SLog {
    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void d(String tag, String msg) {
    }
}
