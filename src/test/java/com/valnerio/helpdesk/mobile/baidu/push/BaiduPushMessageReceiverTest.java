/*
 * Checks push handling end to end. An engineer is signed in and launched from the splash screen,
 * and the push channel id saved in the "pushservice" preferences must reach the engineer's user
 * record with online set. A customer reply then creates a notification log. A notification-click
 * broadcast carrying the ticket id and that log's id must open the ticket screen and delete the
 * log.
 */
package com.valnerio.helpdesk.mobile.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.baidu.android.pushservice.PushConstants;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** Push: the device registers and reports its push id; a push for a ticket opens that ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class BaiduPushMessageReceiverTest {

	/** The customer replies on ticket 301 through the server; returns the notification its engineer got. */
	private static Map<String, Object> customerReplies(AppDriver driver) throws Exception {
		// The comment JSON is URL-encoded into a form body. The newest notifyLogs entry is read
		// right after the call returns, so the server must have stored the log by then.
		OtherVersions.post("customer@acme.example", "secret2", "/api/ticket_comment.json", "comment=" + URLEncoder.encode(
				"{\"ticket\":{\"id\":301},\"open\":true,\"content\":\"打印机又掉线了\"}", "UTF-8"));
		List<Map<String, Object>> logs = driver.server.getState().all("notifyLogs");
		Map<String, Object> log = logs.get(logs.size() - 1);
		assertEquals("101", String.valueOf(log.get("userId")));
		assertEquals("301", String.valueOf(log.get("targetId")));
		return log;
	}

	@Test
	public void deviceIdIsReportedAndATicketPushOpensTheTicket() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		driver.waitFor(EweiHelpDeskMainActivity.class);
		// The first user entry is taken as the signed-in engineer whose push id and online flag
		// are checked.
		Map<String, Object> engineer = driver.server.getState().all("users").get(0);
		String channelId = RuntimeEnvironment.getApplication().getSharedPreferences("pushservice", Context.MODE_PRIVATE)
				.getString("channel_id", null);
		assertNotNull(channelId);
		// The channel id is reported to the server after launch, so the test waits rather than
		// checking straight away.
		driver.waitUntil(() -> channelId.equals(engineer.get("baiduPushId")));
		assertEquals(Boolean.TRUE, engineer.get("online"));

		Map<String, Object> notice = customerReplies(driver);
		// setPackage limits delivery to the app's own receivers. The extra JSON carries the ticket
		// id and, as dynamicId, the notification log's id.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "工单#1 有新回复")
				.putExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT, "李客户回复: 打印机又掉线了")
				.putExtra(PushConstants.EXTRA_EXTRA, "{\"ticketId\":\"301\",\"dynamicId\":\"" + notice.get("id") + "\"}"));
		WorkorderConsultionActivity ticket = driver.waitFor(WorkorderConsultionActivity.class);
		ViewPager pages = (ViewPager) ticket.findViewById(R.id.work_order_consultion_pager);
		// The pager's adapter is set once the ticket screen has its data, so this wait marks the
		// screen as loaded.
		driver.waitUntil(() -> pages.getAdapter() != null);
		assertEquals("打印机无法连接", ((Ticket) ticket.getIntent().getSerializableExtra("ticket")).getSubject());
		// No log with the notice's id may remain, so opening the push must have deleted it on the
		// server.
		assertNull(driver.server.getState().all("notifyLogs").stream()
				.filter(log -> log.get("id").equals(notice.get("id"))).findFirst().orElse(null));
	}
}
