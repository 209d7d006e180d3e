/*
 * Sends the device's push registration id to the server through the application's shared request
 * sender, and only logs the result. A single process-wide instance is created lazily under the
 * class lock. It holds only the application context.
 */
package com.valnerio.helpdesk.push;

import android.content.Context;

import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.utility.LogUtils;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import org.apache.http.Header;

/**
 * 推送管理：推送服务给本机的注册 id 上报服务器（和主版本的上线通知一样 POST /api/online.json），
 * 服务器据此把通知推到本机
 */
public class MyPushManager {
	private static final String TAG = "MyPushManager";
	private static MyPushManager instance;
	private final Context mContext;

	private MyPushManager(Context context) {
		// Keeps only the application context, which setOnline later casts to EweiHelpApplication.
		this.mContext = context.getApplicationContext();
	}

	public static synchronized MyPushManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyPushManager(context);
		}
		return instance;
	}

	/**
	 * @param regId   推送服务给本机的注册 id
	 * @param channel 推送通道（如 "JPush"），只记日志
	 */
	public void setOnline(String regId, final String channel) {
		// Nothing is sent for a null id.
		if (regId == null) {
			return;
		}
		// This cast throws ClassCastException unless the app's Application class is
		// EweiHelpApplication.
		EweiHelpApplication application = (EweiHelpApplication) mContext;
		// The id goes out under one fixed parameter name whatever channel produced it. The channel
		// only shows up in the log lines.
		application.getNetWorkSendRequest().post("/api/online.json", new NetWorkRequestParams("baidu_push_id", regId),
				new NetAsynHttpRequestCallBack() {
					@Override
					public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
						return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
								mContext, url);
					}

					// 上报失败时下次注册再上报，这里只记日志
					@Override
					public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters parameters,
							Header[] headers, Object data) {
						LogUtils.i(TAG, channel + " online: " + data);
					}

					@Override
					public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Only the status code is logged. The response body and the error are
						// dropped.
						LogUtils.i(TAG, channel + " online failed: " + statusCode);
					}
				});
	}
}
