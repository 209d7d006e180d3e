/*
 * Each test makes a fresh AppDriver, signs in through OtherVersions.signIn, hosts a
 * TicketViewFragment with OtherVersions.host, and then compares the screen with the server state
 * held by driver.server. The first test adds two views to the server's "views" list and removes
 * them in finally. The third grants batch_ticket_create, turns the licence on, and in finally
 * turns it off and deletes the tickets it made. rows, ids and the two count helpers turn the list
 * adapter and the server's tickets into plain values to compare.
 */
package com.valnerio.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;
import com.valnerio.helpdesk.ticket.batch.BatchTicketActivity;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The ticket views tab: permission filter, the user's sequence, counts; creating is licence-gated. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketViewFragmentTest {

	@Test
	public void viewsAreFilteredOrderedByTheSequenceAndCounted() throws Exception {
		AppDriver driver = new AppDriver();
		List<Map<String, Object>> views = driver.server.getState().all("views");
		// Views for suspended and deleted tickets; neither id appears in the expected list, so the
		// screen must leave them out.
		Map<String, Object> suspended = view(991, "VIEW_TITLE_TICKET_SUSPENDED");
		Map<String, Object> deleted = view(992, "VIEW_TITLE_TICKET_DELETED");
		views.add(suspended);
		views.add(deleted);
		try {
			OtherVersions.signIn(driver);
			OtherVersions.AndroidxHost host = OtherVersions.host(driver, new TicketViewFragment());
			ListView list = ((NetWorkList) host.findViewById(R.id.nt_ticket_view_content)).getListView();
			// The wait ends only when six views are shown and the first row holds both its title
			// and its count, so the counts have loaded too.
			driver.waitUntil(() -> rows(list).size() == 6 && rows(list).get(0).size() == 2);
			// 903 and 901 come first as the engineer's sequence says; 906 ties with 903 on position 0.
			assertEquals(Arrays.asList(903, 906, 901, 902, 904, 905), ids(list));
			// The first row shows its title and the number of provider 1 tickets with status
			// pending, counted from the server's data.
			assertEquals(Arrays.asList("暂停的工单", String.valueOf(count(driver, "pending"))), rows(list).get(0));
			// The third row's count is the new, open and pending tickets assigned to engineer 201.
			assertEquals(Arrays.asList("我的工单", String.valueOf(count(driver, "engineer", 201L))), rows(list).get(2));
		} finally {
			views.remove(suspended);
			views.remove(deleted);
		}
	}

	@Test
	public void creatingIsRefusedPastTheLicence() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// The ticket total before the attempt, so the last check proves no ticket was created.
		int tickets = driver.server.getState().all("tickets").size();
		OtherVersions.AndroidxHost host = OtherVersions.host(driver, new TicketViewFragment());
		driver.waitUntil(() -> host.findViewById(R.id.iv_add_ticket_icon) != null);
		// The licence is not turned on in this test, so the click is expected to end at a toast.
		host.findViewById(R.id.iv_add_ticket_icon).performClick();
		assertEquals("服务已到期，不能新建工单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(tickets, driver.server.getState().all("tickets").size());
	}

	@Test
	public void batchDispatchCreatesOneTicketPerEngineerAndReportsTheNumber() throws Exception {
		AppDriver driver = new AppDriver();
		EweiHelpDeskMainActivity main = OtherVersions.signIn(driver);
		List<String> permissions = new ArrayList<String>(main.getEweiHelpApplication().getUserPermissions());
		// A copy of the permissions gains batch_ticket_create, so the add icon's dialog also
		// offers batch dispatch.
		permissions.add("batch_ticket_create");
		main.getEweiHelpApplication().setUserPermissions(permissions);
		OtherVersions.licence(driver, true);
		try {
			OtherVersions.AndroidxHost host = OtherVersions.host(driver, new TicketViewFragment());
			driver.waitUntil(() -> host.findViewById(R.id.iv_add_ticket_icon) != null);
			host.findViewById(R.id.iv_add_ticket_icon).performClick();
			assertEquals(Arrays.asList("新建工单", "多客服批量派单"),
					OtherVersions.texts(OtherVersions.dialog()).subList(0, 2));
			TicketProperties.click(OtherVersions.dialog(), "多客服批量派单");
			BatchTicketActivity batch = driver.waitFor(BatchTicketActivity.class);
			ListView engineers = (ListView) batch.findViewById(R.id.lv_batch_ticket_engineers);
			driver.waitUntil(() -> engineers.getAdapter() != null);
			((EditText) batch.findViewById(R.id.et_batch_ticket_subject)).setText("机房断电巡检");
			for (int i = 0; i < engineers.getAdapter().getCount(); i++) {
				String name = String.valueOf(engineers.getAdapter().getItem(i));
				// The two engineers are picked by display name; every other row is unchecked.
				engineers.setItemChecked(i, name.equals("王工") || name.equals("刘工"));
			}
			batch.findViewById(R.id.tv_common_finish).performClick();
			driver.waitUntil(() -> batch.isFinishing());
			// The finished batch screen's result is passed back to the host by hand, which then
			// shows the dispatch message.
			AppDriver.returnResult(host, batch);
			driver.waitUntil(() -> OtherVersions.texts(OtherVersions.dialog()).contains("已成功派发 2 张工单，请等待客服响应"));
			List<Object> assigned = new ArrayList<Object>();
			for (Map<String, Object> ticket : driver.server.getState().all("tickets")) {
				if ("机房断电巡检".equals(ticket.get("subject"))) {
					// Together, the two checks below mean exactly ids 201 and 202, one ticket
					// each.
					assigned.add(((Map<?, ?>) ticket.get("engineer")).get("id"));
				}
			}
			assertTrue(assigned.containsAll(Arrays.asList(201L, 202L)));
			assertEquals(2, assigned.size());
		} finally {
			OtherVersions.licence(driver, false);
			driver.server.getState().all("tickets").removeIf(t -> "机房断电巡检".equals(t.get("subject")));
		}
	}

	/**
	 * Builds a view record as the server stores it; position id - 985 puts 991 at 6 and 992 at 7.
	 */
	private static Map<String, Object> view(int id, String title) {
		Map<String, Object> view = new java.util.LinkedHashMap<String, Object>();
		view.put("id", id);
		view.put("providerId", 1);
		view.put("title", title);
		view.put("systemDefault", false);
		view.put("position", id - 985);
		view.put("filter", "{'$eq':{'status':'deleted'}}");
		return view;
	}

	private static long count(AppDriver driver, String status) {
		// providerId is compared as text, so a stored Integer or Long of 1 both match.
		return driver.server.getState().all("tickets").stream()
				.filter(t -> "1".equals(String.valueOf(t.get("providerId"))) && status.equals(t.get("status"))).count();
	}

	/** Open tickets (new, open, pending) of the engineer. */
	private static long count(AppDriver driver, String key, Object engineerId) {
		return driver.server.getState().all("tickets").stream()
				.filter(t -> t.get(key) instanceof Map && engineerId.equals(((Map<?, ?>) t.get(key)).get("id"))
						&& Arrays.asList("new", "open", "pending").contains(t.get("status"))).count();
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only ViewTicket items are taken, so header or other rows in the adapter are skipped.
			if (adapter.getItem(i) instanceof ViewTicket) {
				ids.add(((ViewTicket) adapter.getItem(i)).id);
			}
		}
		return ids;
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = list.getAdapter();
		// The null check lets waitUntil poll this before the fragment has set an adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ViewTicket) {
				rows.add(AppDriver.texts(adapter.getView(i, null, list)));
			}
		}
		return rows;
	}
}
