/*
 * Stand-in for the Baidu push registration (com.baidu.android.pushservice.PushManager: startWork,
 * resumeWork, stopWork, isPushEnabled, setNoDisturbMode, setNotificationBuilder). The Baidu push
 * SDK is not served by any registry, so no push service is started and nothing goes over the
 * network: the settings are only kept here and handed on to the notification builder.
 */
package com.valnerio.helpdesk.mobile.baidu.push;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Strings;

/**
 * 类名: BaiduPushManager
 * @description: 推送管理：推送开关、免打扰时段，以及通知的声音和振动
 */
public class BaiduPushManager {

	private final BaiduPushNotificationBuilder mNotificationBuilder;

	private boolean mPushEnabled = false;

	private int mNoDisturbStartHour;
	private int mNoDisturbStartMinute;
	private int mNoDisturbEndHour;
	private int mNoDisturbEndMinute;

	public BaiduPushManager(Context context) {
		this.mNotificationBuilder = new BaiduPushNotificationBuilder(context);
	}

	/**
	 * 开始推送服务（登录后的主界面调用），并按保存的设置配置通知的声音和振动
	 * （"voice"/"vibration" 为 "1" 时关闭，其他为开启）
	 */
	public void initWithApiKey(Context context) {
		mPushEnabled = true;
		setPushNotificatiBuilderWithSound(context,
				!"1".equals(SharedPreferencesUtils.getParam(context, "voice", "0")));
		setPushNotificatiBuilderVibrate(context,
				!"1".equals(SharedPreferencesUtils.getParam(context, "vibration", "0")));
	}

	public boolean isPushEnabled(Context context) {
		return mPushEnabled;
	}

	/**
	 * 恢复接收推送
	 */
	public void resumeWork(Context context) {
		mPushEnabled = true;
	}

	/**
	 * 停止接收推送
	 */
	public void stopWork(Context context) {
		mPushEnabled = false;
	}

	/**
	 * 设置免打扰时段，开始晚于结束时跨过午夜（例如 22:00 到 8:00）；开始和结束都为 0:00 时关闭免打扰
	 */
	public void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour,
			int endMinute) {
		this.mNoDisturbStartHour = startHour;
		this.mNoDisturbStartMinute = startMinute;
		this.mNoDisturbEndHour = endHour;
		this.mNoDisturbEndMinute = endMinute;
	}

	/**
	 * 通知是否有声音。开启时使用选择的提示音（"prompt_uri"），没有选择时跟随系统的通知声音
	 * 
	 * @param isSound true 开启
	 */
	public void setPushNotificatiBuilderWithSound(Context context, boolean isSound) {
		Uri sound = null;
		if (isSound) {
			String uri = SharedPreferencesUtils.getParam(context, "prompt_uri", "").toString();
			sound = Strings.isNullOrEmpty(uri) ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(uri);
		}
		mNotificationBuilder.updatePushNotificatiBuilderWithSound(context, sound);
	}

	/**
	 * 选择了新的提示音
	 */
	public void updatePushNotificatiBuilderWithSound(Context context, Uri uri) {
		mNotificationBuilder.updatePushNotificatiBuilderWithSound(context, uri);
	}

	/**
	 * 通知是否振动
	 * 
	 * @param isVibrate true 开启
	 */
	public void setPushNotificatiBuilderVibrate(Context context, boolean isVibrate) {
		Notification notification = mNotificationBuilder.construct(context);
		if (isVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}
	}
}
