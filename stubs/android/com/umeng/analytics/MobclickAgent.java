/*
 * Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK). The served AAR fails
 * bytecode verification under Robolectric; nothing is reported anywhere, so these are no-ops.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
