/*
 * Wraps the Baidu push SDK: initWithApiKey starts the service, applies the saved sound and
 * vibration settings to the notification builder, and keeps the calling activity through a weak
 * reference. After a successful bind the receiver calls onBind, which reports the channel id to
 * the server through that activity; if the activity is gone by then, nothing is reported. The
 * other methods forward the push switch and the quiet-hours window to PushManager, or change sound
 * and vibration on the builder.
 */
package com.valnerio.helpdesk.mobile.baidu.push;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Strings;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 类名: BaiduPushManager
 * @description: 推送管理：向百度推送服务注册（绑定成功后把推送 id 上报服务器）、推送开关、
 *               免打扰时段，以及通知的声音和振动
 */
public class BaiduPushManager {

	/*百度推送的 API Key*/
	private static final String API_KEY = "YOUR_BAIDU_API_KEY";

	/**
	 * Builder whose notification sound and vibration the setters below change.
	 */
	private final BaiduPushNotificationBuilder mNotificationBuilder;

	/*开始推送服务的界面，绑定成功后由它上报推送 id*/
	private WeakReference<BaseActivity> mActivity;

	public BaiduPushManager(Context context) {
		this.mNotificationBuilder = new BaiduPushNotificationBuilder(context);
	}

	/**
	 * 开始推送服务（登录后的主界面调用），并按保存的设置配置通知的声音和振动
	 * （"voice"/"vibration" 为 "1" 时关闭，"0" 为开启；没有设置过时与设置页相同：声音开启，振动关闭）
	 */
	public void initWithApiKey(Context context) {
		// Only an activity context is kept; any other context leaves mActivity as it was, so
		// onBind uses an earlier activity or does nothing.
		if (context instanceof BaseActivity) {
			mActivity = new WeakReference<BaseActivity>((BaseActivity) context);
		}
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, API_KEY);
		// Only the exact string "1" means off, so any other stored value, including an unexpected
		// one, turns the option on.
		setPushNotificatiBuilderWithSound(context,
				!"1".equals(SharedPreferencesUtils.getParam(context, "voice", "0")));
		setPushNotificatiBuilderVibrate(context,
				!"1".equals(SharedPreferencesUtils.getParam(context, "vibration", "1")));
	}

	/**
	 * 绑定成功（BaiduPushMessageReceiver）：推送 id 上报服务器（/api/online.json），服务器据此推送到本机
	 * 
	 * @param channelId 推送服务给本机的 id
	 */
	public void onBind(String channelId) {
		// The weak reference is cleared once the activity is collected; the id is then not
		// reported.
		final BaseActivity activity = mActivity == null ? null : mActivity.get();
		if (activity == null) {
			return;
		}
		activity.onlineNotice(channelId, new NetAsynHttpRequestCallBack() {
			@Override
			public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
				return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
						activity, url);
			}

			// 上报失败时下次启动主界面会再上报，这里不提示
			@Override
			public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters,
					Header[] headers, Object data) {
			}

			@Override
			public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Reads the state from the SDK, not from the saved settings.
	 */
	public boolean isPushEnabled(Context context) {
		return PushManager.isPushEnabled(context);
	}

	/**
	 * 恢复接收推送
	 */
	public void resumeWork(Context context) {
		PushManager.resumeWork(context);
	}

	/**
	 * 停止接收推送
	 */
	public void stopWork(Context context) {
		PushManager.stopWork(context);
	}

	/**
	 * 设置免打扰时段，开始晚于结束时跨过午夜（例如 22:00 到 8:00）；开始和结束都为 0:00 时关闭免打扰
	 */
	public void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour,
			int endMinute) {
		PushManager.setNoDisturbMode(context, startHour, startMinute, endHour, endMinute);
	}

	/**
	 * 通知是否有声音。开启时使用选择的提示音（"prompt_uri"），没有选择时跟随系统的通知声音
	 * 
	 * @param isSound true 开启
	 */
	public void setPushNotificatiBuilderWithSound(Context context, boolean isSound) {
		// When sound is off the builder receives a null URI.
		Uri sound = null;
		if (isSound) {
			// The "" default turns an unset "prompt_uri" into an empty string, which selects the
			// system notification sound; a saved string is parsed as it is.
			String uri = SharedPreferencesUtils.getParam(context, "prompt_uri", "").toString();
			sound = Strings.isNullOrEmpty(uri) ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(uri);
		}
		mNotificationBuilder.updatePushNotificatiBuilderWithSound(context, sound);
	}

	/**
	 * 选择了新的提示音
	 */
	public void updatePushNotificatiBuilderWithSound(Context context, Uri uri) {
		// Passes the given URI straight to the builder without reading "prompt_uri".
		mNotificationBuilder.updatePushNotificatiBuilderWithSound(context, uri);
	}

	/**
	 * 通知是否振动
	 * 
	 * @param isVibrate true 开启
	 */
	public void setPushNotificatiBuilderVibrate(Context context, boolean isVibrate) {
		// Only the DEFAULT_VIBRATE bit of the returned notification's defaults changes; for
		// example DEFAULT_SOUND|DEFAULT_VIBRATE becomes DEFAULT_SOUND when vibration is turned
		// off, and other bits keep their values.
		Notification notification = mNotificationBuilder.construct(context);
		if (isVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		} else {
			notification.defaults &= ~Notification.DEFAULT_VIBRATE;
		}
	}
}
