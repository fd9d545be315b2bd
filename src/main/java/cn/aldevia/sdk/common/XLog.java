package cn.aldevia.sdk.common;

import android.util.Log;

/**
 * Static log calls of the SDK, filtered and written as {@link BaseLog} is configured.
 */
public class XLog extends BaseLog {

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
