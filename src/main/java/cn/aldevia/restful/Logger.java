package cn.aldevia.restful;

import android.util.Log;

/**
 * Log calls of the REST client.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
