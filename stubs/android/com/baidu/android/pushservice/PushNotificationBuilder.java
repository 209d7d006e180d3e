/*
 * Stand-in for com.baidu.android.pushservice.PushNotificationBuilder (Baidu push SDK, not
 * served). Subclasses call super(context) and supply the Notification in construct(Context).
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.content.Context;

public abstract class PushNotificationBuilder {

	public PushNotificationBuilder(Context context) {
	}

	public abstract Notification construct(Context context);
}
