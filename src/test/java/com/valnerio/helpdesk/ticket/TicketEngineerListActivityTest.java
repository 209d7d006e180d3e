package com.valnerio.helpdesk.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** A desk's engineers: the chosen one is handed back (confirm 2) or the ticket assigned to him (confirm 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketEngineerListActivityTest {

	@Test
	public void theChosenEngineerIsReturnedOrAssigned() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// Confirm 2 without a ticket: the list only picks and hands back, it assigns nothing.
		TicketEngineerListActivity list = open(driver, 2, null);
		ListView engineers = ((NetWorkList) list.findViewById(R.id.xlv_engineer_list)).getListView();
		// The desk itself (id 0) first, then the desk's engineers.
		driver.waitUntil(() -> position(engineers, 202) > position(engineers, 0));
		// Engineer 201 of the same desk is listed too, after the desk row at position 0.
		assertTrue(position(engineers, 201) > 0);
		tap(engineers, position(engineers, 202));
		// In this mode the tap alone finishes the list; no dialog comes in between.
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(Integer.valueOf(202), ((Engineer) result.getSerializableExtra("engineer")).id);
		assertEquals(Integer.valueOf(402), ((ServiceDesk) result.getSerializableExtra("svcdesk")).id);

		OtherVersions.licence(driver, true);
		try {
			TicketEngineerListActivity assign = open(driver, 1, TicketProperties.ticket(driver, 315));
			ListView rows = ((NetWorkList) assign.findViewById(R.id.xlv_engineer_list)).getListView();
			// Three rows are the desk row plus engineers 201 and 202, so the tap below finds its
			// row.
			driver.waitUntil(() -> rows.getAdapter().getCount() >= 3);
			tap(rows, position(rows, 202));
			assertTrue(OtherVersions.texts(OtherVersions.dialog()).contains("工单分派"));
			((EditText) OtherVersions.dialog().findViewById(R.id.et_ticket_reply_info)).setText("交给刘工处理");
			OtherVersions.dialog().findViewById(R.id.tv_ticket_reply_confirm).performClick();
			driver.waitUntil(() -> assign.isFinishing());
			Map<String, Object> ticket = OtherVersions.ticket(driver, 315);
			// The stored ticket is a map whose ids compare equal to Long values, hence 202L rather
			// than 202.
			assertEquals(202L, ((Map<?, ?>) ticket.get("engineer")).get("id"));
			assertEquals(402L, ((Map<?, ?>) ticket.get("serviceDesk")).get("id"));
		} finally {
			OtherVersions.licence(driver, false);
		}
	}

	/**
	 * The desk is always 402. The ticket is taken as Object and cast to Serializable, so passing
	 * null simply leaves out the ticket_info extra.
	 */
	private static TicketEngineerListActivity open(AppDriver driver, int confirm, Object ticket) {
		ServiceDesk desk = new ServiceDesk();
		desk.id = 402;
		desk.name = "网络组";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketEngineerListActivity.class)
				.putExtra("svcdesk", desk).putExtra("confirm", confirm);
		if (ticket != null) {
			intent.putExtra("ticket_info", (java.io.Serializable) ticket);
		}
		return (TicketEngineerListActivity) driver.start(TicketEngineerListActivity.class, intent);
	}

	/**
	 * A linear scan that matches only Engineer items with that id. It returns -1 while the row is
	 * absent, so the wait above stays false until both the desk row and 202 are loaded, in that
	 * order.
	 */
	private static int position(ListView list, int engineerId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Engineer && Integer.valueOf(engineerId).equals(((Engineer) item).id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passes the adapter's own view and item id, so the click listener gets the same values a real
	 * tap would.
	 */
	private static void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}
}
