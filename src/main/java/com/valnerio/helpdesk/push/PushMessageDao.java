/*
 * Turns a JSON push payload into a system notification. Gson parses the message, and a payload
 * without a type is dropped. A ticket payload with a targetId opens that ticket's consultation
 * screen, while any other payload opens the global notification list. The payload id keys both the
 * pending intent and the notification, so a later message with the same id replaces the earlier
 * one.
 */
package com.valnerio.helpdesk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.BaiduPushContent;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.utility.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 推送消息处理：自定义消息 {"id":动态id,"type":..,"targetId":..} 变成一条通知；
 * type 为 "ticket" 时点通知打开该工单（ticketId = targetId，dynamicId = id，和百度推送的通知一样），
 * 其他类型打开通知列表
 */
public class PushMessageDao {
	private static final String TAG = "PushMessageDao";
	private static final String CHANNEL_ID = "push";
	private static PushMessageDao instance;

	public static synchronized PushMessageDao getInstance() {
		if (instance == null) {
			instance = new PushMessageDao();
		}
		return instance;
	}

	public void resolveInfo(Context context, String message) {
		BaiduPushContent content;
		try {
			// Gson returns null for a null message, and the check below catches that.
			content = new Gson().fromJson(message, BaiduPushContent.class);
		} catch (JsonSyntaxException e) {
			LogUtils.e(TAG, "push message is no JSON: " + message);
			return;
		}
		if (content == null || content.type == null) {
			return;
		}
		Intent intent;
		String text;
		// A ticket payload without a targetId falls through to the notification-list branch.
		if ("ticket".equals(content.type) && content.targetId != null) {
			intent = new Intent(context, WorkorderConsultionActivity.class);
			intent.putExtra("ticketId", String.valueOf(content.targetId));
			intent.putExtra("dynamicId", String.valueOf(content.id));
			text = context.getString(R.string.push_ticket_text, content.targetId);
		} else {
			intent = new Intent(context, GlobalNotifyActivity.class);
			text = context.getString(R.string.push_notify_text);
		}
		// NEW_TASK is needed because the context here need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id doubles as the request code. With FLAG_UPDATE_CURRENT, a second message with the
		// same id overwrites the extras of the first one's intent. Messages without an id all
		// share slot 0. A mutability flag is required on API 31 and later.
		PendingIntent pending = PendingIntent.getActivity(context, content.id == null ? 0 : content.id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists only updates its name, so repeating this for
			// each message leaves one channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setContentIntent(pending).setAutoCancel(true);
		// Uses the same id as the pending intent, so a message with the same id replaces the shown
		// notification.
		manager.notify(content.id == null ? 0 : content.id, builder.build());
	}
}
