package com.ixrivia.cometd.chat.android.util;

import android.util.Log;

/**
 * Static log calls of the chat client, written to android.util.Log. A null message is logged as
 * "null", because Log rejects null text.
 */
public class Logger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
