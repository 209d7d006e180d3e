/*
 * Forwards to android.util.Log; String.valueOf turns a null message into the text "null", so Log
 * never receives null.
 */
package com.valnerio.helpdesk.utility;

import android.util.Log;

/**
 * 其他版本的日志输出
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
