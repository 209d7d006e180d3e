/*
 * Handles Baidu push callbacks. A successful bind hands the channel id to the application's
 * BaiduPushManager. Pass-through messages are parsed as a flat JSON string map and routed by their
 * "type", and a tapped notification whose custom content holds a "ticketId" opens the ticket
 * screen. Activities start with FLAG_ACTIVITY_NEW_TASK since they are launched from a receiver
 * rather than from an activity.
 */
package com.valnerio.helpdesk.mobile.baidu.push;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.mobile.ui.live.video.EweiLiveVideoActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 类名: BaiduPushMessageReceiver
 * @description: 百度推送的接收者。绑定成功后把推送 id 交给推送管理上报服务器；
 *               点击工单的推送通知（自定义内容 {"ticketId":..,"dynamicId":..}）时打开该工单，
 *               工单界面取到工单后删除这条动态。透传消息 {"type":"request_video_call","requesterId":..,
 *               "p2p_server":..,"p2p_license":..} 打开视频通话界面，{"type":"cancel_video_call"} 广播取消通话
 */
public class BaiduPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Non-zero error codes are dropped; the cast requires the application object to be an
	 * EweiHelpApplication.
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		// errorCode 为 0 表示绑定成功
		if (errorCode == 0) {
			((EweiHelpApplication) context.getApplicationContext()).getBaiduPushManager().onBind(channelId);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// Empty messages are ignored before any parsing.
		if (Strings.isNullOrEmpty(message)) {
			return;
		}
		Map<String, String> content = GJsonManagement.getInstance().fromJson(message,
				new TypeToken<Map<String, String>>() {
				});
		// A missing or unknown "type" matches neither branch, so the message is ignored.
		if ("request_video_call".equals(content.get("type"))) {
			Intent intent = new Intent(context, EweiLiveVideoActivity.class);
			// The video screen gets the raw JSON string, not the parsed map.
			intent.putExtra("request_call_message", message);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if ("cancel_video_call".equals(content.get("type"))) {
			// setPackage limits the "cancel_video_call" broadcast to receivers in this app.
			context.sendBroadcast(new Intent("cancel_video_call").setPackage(context.getPackageName()));
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		// Taps on notifications without custom content do nothing.
		if (Strings.isNullOrEmpty(customContentString)) {
			return;
		}
		Map<String, String> customContent = GJsonManagement.getInstance().fromJson(customContentString,
				new TypeToken<Map<String, String>>() {
				});
		// Without a "ticketId" the tap is ignored; "dynamicId" is passed as found and is null when
		// absent.
		if (!Strings.isNullOrEmpty(customContent.get("ticketId"))) {
			Intent intent = new Intent(context, WorkorderConsultionActivity.class);
			intent.putExtra("ticketId", customContent.get("ticketId"));
			intent.putExtra("dynamicId", customContent.get("dynamicId"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
