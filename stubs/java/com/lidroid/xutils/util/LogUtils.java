// Replacement for xUtils 2's LogUtils (not served by any registry): written from this app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the simple name of the calling class.
 */
public class LogUtils {

    private LogUtils() {
    }

    private static String tag() {
        // [0] getStackTrace, [1] tag, [2] d/e/i/w, [3] the caller.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void d(String content) {
        Log.d(tag(), content);
    }

    public static void e(String content) {
        Log.e(tag(), content);
    }

    public static void i(String content) {
        Log.i(tag(), content);
    }

    public static void w(String content) {
        Log.w(tag(), content);
    }
}
