/*
 * Keeps one Notification that the setters change and that construct and show both use, so flags
 * and sound set beforehand apply to either.
 */
package com.valnerio.helpdesk.mobile.baidu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.baidu.android.pushservice.PushNotificationBuilder;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Strings;

public class BaiduPushNotificationBuilder extends PushNotificationBuilder {
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private Context mContext;
	public BaiduPushNotificationBuilder(Context context) {
		super(context);
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
	}
	
	@Override
	public Notification construct(Context context) {
		// Returns the same instance on every call and ignores the context argument.
		return mNotification;
	}
	
	public void setPushNotificatiBuilderWithflags(int flags){
		// Replaces all existing flags rather than adding to them.
		mNotification.flags = flags;
	}
	
	public void updatePushNotificatiBuilderWithSound(Context context,Uri uri){
		mNotification.sound = uri;
	}
	
	public void setPushNotificatiBuilderWithSound(Context context, boolean isSound){
		if(isSound == false){
			// Reached only when isSound is false; an empty or missing "prompt_uri" leaves the
			// sound unchanged.
			String uri = SharedPreferencesUtils.getParam(context, "prompt_uri", "").toString();
			if(!Strings.isNullOrEmpty(uri)){
				updatePushNotificatiBuilderWithSound(context, Uri.parse(uri));
			}
		}
	}
	
	public void show(){
		// The fixed id 0 makes each call replace the notification posted earlier under that id.
		mNotificationManager.notify(0, mNotification);
	}
}
