/*
 * Sends JPush broadcasts to the app as its SDK would, after a full sign-in. A registration
 * broadcast must store its id as the signed-in engineer's push id on the server; the old id is put
 * back afterwards because the server state is shared. Two message broadcasts, one of type ticket
 * and one of type chat, must each post a notification under the message's id. The ticket
 * notification must open that ticket's properties, and the chat one GlobalNotifyActivity.
 */
package com.valnerio.helpdesk.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** JPush's broadcasts, as its SDK sends them to the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class JpushReceiverTest {

	@Test
	public void registrationGoesOnlineAndMessagesBecomeNotifications() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// Looks the engineer up by email among the server's users; the map is the live record, so
		// the wait below sees the app's update.
		Map<String, Object> engineer = driver.server.getState().all("users").stream()
				.filter(u -> "engineer@acme.example".equals(u.get("email"))).findFirst().get();
		Object pushId = engineer.get("baiduPushId");
		Context app = RuntimeEnvironment.getApplication();
		try {
			app.sendBroadcast(jpush("REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "jpush-reg-1"));
			driver.waitUntil(() -> "jpush-reg-1".equals(engineer.get("baiduPushId")));
		} finally {
			engineer.put("baiduPushId", pushId);
		}

		app.sendBroadcast(jpush("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE",
				"{\"id\":5,\"type\":\"ticket\",\"targetId\":304}"));
		app.sendBroadcast(jpush("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE",
				"{\"id\":6,\"type\":\"chat\",\"targetId\":801}"));
		// Runs the main looper so both broadcasts are delivered and their notifications posted
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification ticket = shadowOf(manager).getNotification(5);
		assertEquals("工单 #304 有新动态", shadowOf(ticket).getContentText());
		Intent opens = shadowOf(ticket.contentIntent).getSavedIntent();
		assertEquals(WorkorderConsultionActivity.class.getName(), opens.getComponent().getClassName());
		// The ticket id travels as the string extra "304", taken from the message's targetId.
		assertEquals("304", opens.getStringExtra("ticketId"));

		Notification other = shadowOf(manager).getNotification(6);
		assertEquals(GlobalNotifyActivity.class.getName(),
				shadowOf(other.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Builds the action from the JPush prefix and sets the app's package as both category and
	 * target package, so the broadcast reaches only this app's receiver.
	 */
	private static Intent jpush(String action) {
		return new Intent("cn.jpush.android.intent." + action).addCategory("com.valnerio.helpdesk")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}
}
