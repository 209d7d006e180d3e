/*
 * Dispatches two tickets in turn from one properties screen opened on the list 409, 410. The first
 * ticket goes to an engineer chosen under a desk, and the second goes to a workflow. Each dispatch
 * opens a chain of screens: the dispatch list, then the desk or workflow list. Results travel back
 * through that chain in reverse, one returnResult per hop. The test then checks the server's
 * stored ticket and what the properties screen does next. After the first dispatch it moves on to
 * the next ticket. After the last one it finishes.
 */
package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Dispatching tickets to an engineer of a desk and to a workflow; each dispatch moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class DispatchWorkActivityTest {

	@Test
	public void ticketGoesToAnEngineerOfADeskThenTheNextOneToAWorkflow() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 409, 410);
		TicketProperties.tap(consultion, "处理人");
		DispatchWorkActivity dispatch = driver.waitFor(DispatchWorkActivity.class);
		ListView desks = (ListView) dispatch.findViewById(R.id.dispatch_search_list);
		// The dispatch list is filled from an answer, so its adapter is null until then.
		driver.waitUntil(() -> desks.getAdapter() != null);
		// The first entry leads to workflows, and the other two are desks, in the order the list
		// shows them.
		assertEquals(Arrays.asList("工作流", "默认服务台", "网络组"), names(desks));

		// A search typed just before the tap: the desk is still chosen, the engineers' answer not being in yet.
		((EditText) dispatch.findViewById(R.id.dispatch_search_edit)).setText("刘");
		tap(desks, "网络组");
		CustomServiceActivity desk = driver.waitFor(CustomServiceActivity.class);
		ListView engineers = (ListView) desk.findViewById(R.id.listview_content_custom_service);
		// The engineer list is also loaded asynchronously; its first row is the desk itself and
		// the next two rows are its engineers.
		driver.waitUntil(() -> engineers.getAdapter() != null && names(engineers).size() == 3);
		assertEquals(Arrays.asList("网络组", "王工", "刘工"), names(engineers));
		tap(engineers, "刘工");
		// Results are returned innermost first: the desk screen answers the dispatch screen, which
		// then answers the properties screen.
		AppDriver.returnResult(dispatch, desk);
		AppDriver.returnResult(consultion, dispatch);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单已分派!"));
		Map<String, Object> assigned = TicketProperties.stored(driver, 409);
		// Ids come back from the stored state as Long, so the expected values are long literals.
		assertEquals(202L, ((Map<?, ?>) assigned.get("engineer")).get("id"));
		assertEquals(402L, ((Map<?, ?>) assigned.get("serviceDesk")).get("id"));
		assertEquals("open", assigned.get("status"));
		// The screen has moved on to the next ticket of the list.
		assertEquals("服务器告警", ((TextView) consultion.findViewById(R.id.head_ticket_right_text)).getText().toString());
		// The action bar title switched to the second ticket's number, confirming the screen
		// advanced rather than closed.
		assertEquals("#410", consultion.getSupportActionBar().getTitle());

		TicketProperties.tap(consultion, "处理人");
		DispatchWorkActivity second = driver.waitFor(DispatchWorkActivity.class);
		driver.waitUntil(() -> second != dispatch);
		ListView entries = (ListView) second.findViewById(R.id.dispatch_search_list);
		driver.waitUntil(() -> entries.getAdapter() != null);
		tap(entries, "工作流");
		DispatchWorkFlowActivity flows = driver.waitFor(DispatchWorkFlowActivity.class);
		ListView workflows = (ListView) flows.findViewById(R.id.listview_content_work_flow);
		driver.waitUntil(() -> workflows.getAdapter() != null);
		assertEquals(Arrays.asList("网络故障流程"), names(workflows));
		tap(workflows, "网络故障流程");
		AppDriver.returnResult(second, flows);
		AppDriver.returnResult(consultion, second);
		// The last ticket of the list: once it is dispatched the screen closes.
		driver.waitUntil(() -> consultion.isFinishing());
		Map<String, Object> onWorkflow = TicketProperties.stored(driver, 410);
		assertEquals(81L, ((Map<?, ?>) onWorkflow.get("workflowTemplate")).get("id"));
		// The ticket put on a workflow is also stored with engineer 202 and stays open.
		assertEquals(202L, ((Map<?, ?>) onWorkflow.get("engineer")).get("id"));
		assertTrue("open".equals(onWorkflow.get("status")));
	}

	/**
	 * Builds a fresh view for each position (no recycled view) and takes its first text, so the
	 * result is the label of each row in adapter order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return names;
	}

	/**
	 * The name must be in the list; its position is used both for the view and for the item id
	 * passed to the click.
	 */
	private static void tap(ListView list, String name) {
		int i = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}
}
