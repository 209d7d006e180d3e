package com.valnerio.helpdesk.mobile.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.receiver.ConnectionChangeReceiver
 * 类描述：网络状态广播（CONNECTIVITY_ACTION），由主界面动态注册，
 * 把网络状态交给监听者：0 WIFI，1 其他网络（移动网络），2 无网络。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * 
	 * 类描述：网络状态变化的监听者。
	 */
	public interface ConnectionChangeListener {
		/**
		 * @param result 0 WIFI，1 其他网络，2 无网络
		 */
		void connectionChange(int result);
	}

	private ConnectionChangeListener mConnectionChangeListener;

	public ConnectionChangeReceiver(ConnectionChangeListener connectionChangeListener) {
		this.mConnectionChangeListener = connectionChangeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		int result;
		if (networkInfo == null || !networkInfo.isConnected()) {
			result = 2;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			result = 0;
		} else {
			result = 1;
		}
		mConnectionChangeListener.connectionChange(result);
	}
}
