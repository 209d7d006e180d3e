/*
 * Stand-in for com.baidu.android.pushservice.PushManager (Baidu push SDK, not served). There is no
 * push service on the device here: startWork registers the app with this stand-in, which gives the
 * installation a channel id (kept, like the switch, in its own preferences) and sends the bind
 * result to the app's PushMessageReceiver as the service does. The stand-in shows no notices
 * itself, so there is nothing for the quiet hours to hold back.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	private static final String PREFERENCES = "pushservice";
	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_CHANNEL_ID = "channel_id";
	private static final String KEY_USER_ID = "user_id";

	private PushManager() {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences preferences = preferences(context);
		if (!preferences.contains(KEY_CHANNEL_ID)) {
			preferences.edit().putString(KEY_CHANNEL_ID, UUID.randomUUID().toString().replace("-", ""))
					.putString(KEY_USER_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		preferences.edit().putBoolean(KEY_ENABLED, true).commit();
		Intent bind = new Intent(PushConstants.ACTION_RECEIVE).setPackage(context.getPackageName());
		bind.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		bind.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		bind.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
		bind.putExtra(PushConstants.EXTRA_USER_ID, preferences.getString(KEY_USER_ID, null));
		bind.putExtra(PushConstants.EXTRA_CHANNEL_ID, preferences.getString(KEY_CHANNEL_ID, null));
		bind.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		context.sendBroadcast(bind);
	}

	public static void resumeWork(Context context) {
		preferences(context).edit().putBoolean(KEY_ENABLED, true).commit();
	}

	public static void stopWork(Context context) {
		preferences(context).edit().putBoolean(KEY_ENABLED, false).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return preferences(context).getBoolean(KEY_ENABLED, false);
	}

	public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour,
			int endMinute) {
	}
}
