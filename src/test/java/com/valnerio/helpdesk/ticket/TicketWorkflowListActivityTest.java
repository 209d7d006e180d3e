/*
 * Drives the workflow list in both of its modes. With confirm 2 it waits for workflow 81 to load
 * and checks that 82 is not offered and that 81's row shows its name and node chain. A tap must
 * then finish the list with 81 in the "wft" extra. With the licence on and confirm 1 plus ticket
 * 325, the tap opens the reply dialog; confirming it must store workflow 81 on the ticket.
 */
package com.valnerio.helpdesk.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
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

import java.util.Arrays;
import java.util.Map;

/** The workflow list: the chosen workflow is handed back (confirm 2) or the ticket put on it (confirm 1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketWorkflowListActivityTest {

	@Test
	public void theChosenWorkflowIsReturnedOrAssigned() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketWorkflowListActivity.class);
		TicketWorkflowListActivity list = (TicketWorkflowListActivity) driver.start(TicketWorkflowListActivity.class,
				intent.putExtra("confirm", 2));
		ListView workflows = ((NetWorkList) list.findViewById(R.id.xlv_workflow_list)).getListView();
		// The list loads after start; the wait polls until row 81 is there.
		driver.waitUntil(() -> position(workflows, 81) >= 0);
		// Only the active workflows, each with its nodes in order.
		assertEquals(-1, position(workflows, 82));
		// The row shows the workflow's name and its node engineers joined with " >> " in node
		// order.
		assertTrue(AppDriver.texts(workflows.getAdapter().getView(position(workflows, 81), null, workflows))
				.containsAll(Arrays.asList("网络故障流程", "刘工 >> 王工")));
		tap(workflows, position(workflows, 81));
		// A tap in confirm 2 mode finishes the list at once and hands back the chosen template.
		assertTrue(list.isFinishing());
		assertEquals(Integer.valueOf(81),
				((WorkFlowTemplate) shadowOf(list).getResultIntent().getSerializableExtra("wft")).id);

		OtherVersions.licence(driver, true);
		try {
			intent = new Intent(RuntimeEnvironment.getApplication(), TicketWorkflowListActivity.class)
					.putExtra("confirm", 1).putExtra("ticket_info", TicketProperties.ticket(driver, 325));
			TicketWorkflowListActivity assign = (TicketWorkflowListActivity) driver.start(TicketWorkflowListActivity.class, intent);
			ListView rows = ((NetWorkList) assign.findViewById(R.id.xlv_workflow_list)).getListView();
			driver.waitUntil(() -> position(rows, 81) >= 0);
			// Here the tap opens the reply dialog instead of finishing the list.
			tap(rows, position(rows, 81));
			((EditText) OtherVersions.dialog().findViewById(R.id.et_ticket_reply_info)).setText("走网络故障流程");
			OtherVersions.dialog().findViewById(R.id.tv_ticket_reply_confirm).performClick();
			driver.waitUntil(() -> assign.isFinishing());
			Map<String, Object> ticket = OtherVersions.ticket(driver, 325);
			assertEquals(81L, ((Map<?, ?>) ticket.get("workflowTemplate")).get("id"));
		} finally {
			OtherVersions.licence(driver, false);
		}
	}

	/**
	 * Returns -1 while the list has no adapter yet as well as when the id is absent, so waitUntil
	 * can poll it from the first frame.
	 */
	private static int position(ListView list, int id) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof WorkFlowTemplate && Integer.valueOf(id).equals(((WorkFlowTemplate) item).id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passes the adapter's own view and item id, as a real tap on row i would.
	 */
	private static void tap(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}
}
