package com.valnerio.helpdesk.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Each action of the reply dialog reaches the server; past the licence deadline none is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketReplyDialogTest {

	@Test
	public void pastTheDeadlineTheNoticeIsShownAndNothingSent() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		OtherVersions.Host host = OtherVersions.host(driver, new Intent(), null);
		// The count taken before showing is what proves that nothing was sent afterwards.
		int comments = driver.server.getState().all("ticketComments").size();
		TicketReplyDialog dialog = new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 320), "solved");
		dialog.show();
		// The reply dialog never appears; the notice is the dialog in front instead.
		assertFalse(dialog.getAlertDialog().isShowing());
		assertEquals("服务已到期，暂时不能处理工单", OtherVersions.texts(OtherVersions.dialog()).get(0));
		assertEquals(comments, driver.server.getState().all("ticketComments").size());
	}

	@Test
	public void eachActionReachesTheServer() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		OtherVersions.Host host = OtherVersions.host(driver, new Intent(), null);
		OtherVersions.licence(driver, true);
		try {
			// An empty text makes send type nothing, so the comment stored for ticket 414 is the
			// dialog's own text for a grab. The grab keeps the ticket open and gives it to the
			// signed-in engineer 201.
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 414), "grab"), "");
			assertEquals("open", status(driver, 414));
			assertEquals(201L, engineer(driver, 414));
			assertEquals("我来处理", lastComment(driver, 414));
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 316), "accept"), "");
			assertEquals("确认接单", lastComment(driver, 316));
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 317), "pending"), "等配件到货");
			assertEquals("pending", status(driver, 317));
			assertEquals("等配件到货", lastComment(driver, 317));
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 318), "solved"), "已更换键盘");
			assertEquals("solved", status(driver, 318));
			// Ticket 318 is read again after the solve, so the reset starts from its solved state
			// and must reopen it.
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 318), "reset"), "问题又出现了");
			assertEquals("open", status(driver, 318));

			ServiceDesk desk = new ServiceDesk();
			desk.id = 402;
			desk.name = "网络组";
			// Assign takes the desk through the setData overload; only the stored desk id is
			// checked.
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 319), desk, "assign"), "转网络组");
			assertEquals(402L, ((Map<?, ?>) OtherVersions.ticket(driver, 319).get("serviceDesk")).get("id"));

			// On the workflow (node 1: 刘工, node 2: 王工), next and back.
			WorkFlowTemplate workflow = new WorkFlowTemplate();
			workflow.id = 81;
			workflow.name = "网络故障流程";
			// Putting ticket 321 on workflow 81 hands it to the first node's engineer (202). Next
			// moves it to 201, and previous moves it back to 202 with the typed comment.
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 321), workflow, "assign_workflow"), "走流程");
			assertEquals(202L, engineer(driver, 321));
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 321), "next_node"), "交下一步");
			assertEquals(201L, engineer(driver, 321));
			send(driver, new TicketReplyDialog(host).setData(TicketProperties.ticket(driver, 321), "previous_node"), "退回");
			assertEquals(202L, engineer(driver, 321));
			assertEquals("退回", lastComment(driver, 321));
		} finally {
			OtherVersions.licence(driver, false);
		}
	}

	/**
	 * The dialog must be showing before anything is typed, which tells the licence notice apart
	 * from a real dialog. Stored state is read only after the wait, once the dialog has closed.
	 */
	private static void send(AppDriver driver, TicketReplyDialog dialog, String text) throws Exception {
		dialog.show();
		assertTrue(dialog.getAlertDialog().isShowing());
		if (!text.isEmpty()) {
			((EditText) dialog.getAlertDialog().findViewById(R.id.et_ticket_reply_info)).setText(text);
		}
		dialog.getAlertDialog().findViewById(R.id.tv_ticket_reply_confirm).performClick();
		driver.waitUntil(() -> !dialog.getAlertDialog().isShowing());
	}

	private static Object status(AppDriver driver, int id) {
		return OtherVersions.ticket(driver, id).get("status");
	}

	private static Object engineer(AppDriver driver, int id) {
		return ((Map<?, ?>) OtherVersions.ticket(driver, id).get("engineer")).get("id");
	}

	/**
	 * Keeps overwriting on each match, so it returns the content of the last comment stored for
	 * the ticket, or null when there is none. Both ids go through String.valueOf, so numeric and
	 * text ids compare alike.
	 */
	private static Object lastComment(AppDriver driver, int id) {
		Object content = null;
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			if (String.valueOf(id).equals(String.valueOf(comment.get("ticketId")))) {
				content = comment.get("content");
			}
		}
		return content;
	}
}
