/*
 * Drives the customer-management screens in Robolectric and checks what they show against the
 * server state lists in driver.server.getState(). Each test signs in, starts an activity or hosts
 * a fragment, and waits with driver.waitUntil for loads to settle. It then reads rows back through
 * items and names, which skip the adapter's null header and footer rows. Tests that change server
 * state (extra users, a wider permission list, a customer's valid flag) undo the change in finally
 * blocks, so other tests still find the seeded data. ticketsOf works out the expected ticket count
 * from the same state, capped at one page of 10.
 */
package com.valnerio.helpdesk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.ImmutableMap;

import com.valnerio.helpdesk.mobile.weight.PullToRefreshListView;
import com.valnerio.helpdesk.ClientDetailActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.fragment.client.ClientChatListFragment;
import com.valnerio.helpdesk.fragment.client.ClientListFragment;
import com.valnerio.helpdesk.fragment.client.ClientTicketListFragment;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.globalnotify.GlobalSearchActivity;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.mobile.entity.ChatLog;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.entity.UserGroup;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Customer management of the other versions against the server stand-in's /api/v1 customer paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class ClientScreensTest {

	@Test
	public void manageShowsCustomersGroupsAndNotifications() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		ClientManageActivity manage = (ClientManageActivity) driver.start(ClientManageActivity.class);
		ListView customers = (ListView) manage.findViewById(R.id.xlv_client_list);
		// The list fills after the start call returns, so the test waits on the row count first;
		// asserting the names straight away could see an empty or partial adapter.
		driver.waitUntil(() -> names(customers).size() == 4);
		// The customers of acme that are not on the blacklist; without its permission there is no blacklist tab.
		assertEquals(Arrays.asList("李客户", "周客户", "吴客户", "郑客户"), names(customers));
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vp_cm_detail);
		assertEquals(2, pager.getAdapter().getCount());

		View strip = manage.findViewById(R.id.nts_manage_client);
		// tap sends a DOWN and UP pair at this x. Three quarters of the width falls in the second
		// of two equal tab slots: with a width of 400, x is 300, inside the slot from 200 to 400.
		// That selects page index 1.
		tap(strip, strip.getWidth() * 3 / 4);
		assertEquals(1, pager.getCurrentItem());
		// The group list view exists only once the pager has built its second page, so the null
		// check must pass before names can read it.
		driver.waitUntil(() -> manage.findViewById(R.id.xlv_client_group_list) != null
				&& names((ListView) manage.findViewById(R.id.xlv_client_group_list)).size() == 2);
		// The assertion message is the whole list of texts on screen, so a failure shows what was
		// there; the member counts come from the group rows.
		assertTrue(AppDriver.texts(manage).toString(), AppDriver.texts(manage).containsAll(Arrays.asList("财务部", "客户 (2人)", "市场部", "客户 (1人)")));

		manage.findViewById(R.id.iv_cmn_bsn_notify).performClick();
		GlobalNotifyActivity notify = driver.waitFor(GlobalNotifyActivity.class);
		// getRefreshableView returns the inner list of the pull-to-refresh view, and its adapter
		// row count must go above 2 before the notification screen counts as loaded.
		driver.waitUntil(() -> notify.findViewById(R.id.dynamic_list_fragment) != null && ((PullToRefreshListView) notify
				.findViewById(R.id.dynamic_list_fragment)).getRefreshableView().getAdapter().getCount() > 2);

		// With the blacklist tab, the customers tab shown again keeps both pages it loaded.
		List<Map<String, Object>> users = driver.server.getState().all("users");
		// Adds 14 users with ids 9100 to 9113 under provider 1. With the 4 seeded customers that
		// makes 18, so the list fills as a first page of 10 and a second page of 8.
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 14; i++) {
			added.add(new HashMap<String, Object>(ImmutableMap.of("id", 9100 + i, "providerId", 1, "name", "新客户" + i)));
		}
		EweiHelpApplication app = (EweiHelpApplication) RuntimeEnvironment.getApplication();
		List<String> permissions = app.getUserPermissions();
		// The permission list is copied before it is widened, so the finally block can put back
		// the very list the app had.
		List<String> withBlacklist = new ArrayList<String>(permissions);
		withBlacklist.add("customer_blacklist_manage");
		users.addAll(added);
		app.setUserPermissions(withBlacklist);
		try {
			// A new activity is started after the state and permissions change, so the screen is
			// built with the blacklist permission and reads the larger user list.
			ClientManageActivity three = (ClientManageActivity) driver.start(ClientManageActivity.class);
			ListView all = (ListView) three.findViewById(R.id.xlv_client_list);
			driver.waitUntil(() -> names(all).size() == 10);
			// The last adapter row is the footer that items skips. Building its view and clicking
			// it asks for the next page, which raises the count from 10 to 18.
			all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all).performClick();
			driver.waitUntil(() -> names(all).size() == 18);
			ViewPager tabs = (ViewPager) three.findViewById(R.id.vp_cm_detail);
			// Passing false turns off the smooth scroll. The test moves to the third page, the
			// blacklist, and back, waiting after each move so the page changes settle.
			tabs.setCurrentItem(2, false);
			driver.waitUntil(() -> tabs.getCurrentItem() == 2);
			tabs.setCurrentItem(0, false);
			driver.waitUntil(() -> tabs.getCurrentItem() == 0);
			// The list view is looked up again in case the page was rebuilt. 18 rows means the
			// second page was kept and the customers tab did not reload from page one.
			assertEquals(18, names((ListView) three.findViewById(R.id.xlv_client_list)).size());
		} finally {
			// These run even when an assertion fails, taking out the added users and putting back
			// the original permissions.
			users.removeAll(added);
			app.setUserPermissions(permissions);
		}
	}

	@Test
	public void searchedCustomerPutOnTheBlacklistLeavesTheList() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// Holds the live map for this customer, so the test can read the valid flag the server
		// writes and remove it afterwards; get() throws if no such user is seeded.
		Map<String, Object> zhou = driver.server.getState().all("users").stream()
				.filter(u -> "周客户".equals(u.get("name"))).findFirst().get();
		try {
			ClientManageActivity manage = (ClientManageActivity) driver.start(ClientManageActivity.class);
			ListView customers = (ListView) manage.findViewById(R.id.xlv_client_list);
			driver.waitUntil(() -> names(customers).size() == 4);

			manage.findViewById(R.id.iv_cmn_bsn_search).performClick();
			GlobalSearchActivity search = driver.waitFor(GlobalSearchActivity.class);
			((EditText) search.findViewById(R.id.et_global_search_key)).setText("周");
			search.findViewById(R.id.tv_global_search).performClick();
			driver.waitUntil(() -> search.findViewById(R.id.xlv_client_list) != null
					&& names((ListView) search.findViewById(R.id.xlv_client_list)).equals(Arrays.asList("周客户")));
			ListView found = (ListView) search.findViewById(R.id.xlv_client_list);
			// Position 1 is the first customer, because position 0 is the header row that items
			// skips as a null item.
			found.performItemClick(null, 1, 0);

			ClientDetailActivity detail = driver.waitFor(ClientDetailActivity.class);
			driver.waitUntil(() -> AppDriver.texts(detail).contains("zhou@customer.example"));
			// The blacklist menu action makes the detail screen finish once the server has stored
			// valid=false on the customer's map.
			shadowOf(detail).clickMenuItem(R.id.client_detail_blacklist);
			driver.waitUntil(detail::isFinishing);
			assertEquals(false, zhou.get("valid"));

			// Hands each finished activity's result back to the one below it, detail to search and
			// then search to manage, as returning through the stack would. The manage list must
			// then drop the customer at once, with no wait.
			AppDriver.returnResult(search, detail);
			search.finish();
			AppDriver.returnResult(manage, search);
			assertEquals(Arrays.asList("李客户", "吴客户", "郑客户"), names(customers));
			// The blacklist tab's list now holds the customer.
			OtherVersions.Host black = OtherVersions.host(driver, new Intent(), ClientListFragment.newInstance("", "", true));
			ListView blacklist = (ListView) black.findViewById(R.id.xlv_client_list);
			driver.waitUntil(() -> names(blacklist).equals(Arrays.asList("周客户")));
		} finally {
			// The key is removed rather than set to true, which puts the map back to its seeded
			// shape where valid was absent.
			zhou.remove("valid");
		}
	}

	@Test
	public void aGroupsCustomersAndACustomersChatsAndTickets() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// The userGroupId extra makes the list fragment show only the members of group 21.
		OtherVersions.Host group = OtherVersions.host(driver, new Intent().putExtra("userGroupId", "21"),
				new ClientListFragment());
		ListView members = (ListView) group.findViewById(R.id.xlv_client_list);
		driver.waitUntil(() -> names(members).size() == 2);
		assertEquals(Arrays.asList("周客户", "吴客户"), names(members));

		OtherVersions.Host chats = OtherVersions.host(driver, new Intent().putExtra("userId", "111"),
				new ClientChatListFragment());
		ListView chatList = (ListView) chats.findViewById(R.id.xlv_client_chat);
		driver.waitUntil(() -> items(chatList).size() == 2);
		// The first chat entry is expected to be this content, so the list keeps the order the
		// server returns.
		assertEquals("已经重置密码了，谢谢", ((ChatLog) items(chatList).get(0)).content);

		OtherVersions.Host tickets = OtherVersions.host(driver, new Intent().putExtra("userId", "111"),
				new ClientTicketListFragment());
		ListView ticketList = (ListView) tickets.findViewById(R.id.xlv_client_ticket);
		// Other tests may add tickets for the customer: as many as the stand-in holds, a page at most.
		driver.waitUntil(() -> items(ticketList).size() == ticketsOf(driver, "111", null));
		Ticket first = (Ticket) items(ticketList).get(0);
		// Priorities show under the names of the priority field's options.
		for (Object item : items(ticketList)) {
			String priority = ((Ticket) item).priority;
			assertTrue(priority, priority == null || Arrays.asList("紧急", "高", "中", "低", "很低").contains(priority));
		}
		// Position 1 is the first ticket, past the header row, so the started intent must carry
		// first.id. The intent is peeked before waitFor takes it up.
		ticketList.performItemClick(null, 1, 0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(WorkorderConsultionActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(first.id), opened.getStringExtra("ticketId"));
		driver.waitFor(WorkorderConsultionActivity.class);

		OtherVersions.Host groupTickets = OtherVersions.host(driver, new Intent().putExtra("userGroupId", "21"),
				new ClientTicketListFragment());
		ListView groupTicketList = (ListView) groupTickets.findViewById(R.id.xlv_client_ticket);
		// With only a group id, ticketsOf counts the tickets of every member of group 21.
		driver.waitUntil(() -> items(groupTicketList).size() == ticketsOf(driver, null, "21"));
	}

	/** The stand-in's tickets of the customer, or of the customers in the group, as far as one page of 10. */
	private static int ticketsOf(AppDriver driver, String userId, String groupId) {
		// For each ticket, the requester id is compared as a string with each user's id. A match
		// counts when the requester is userId, or when the user's userGroup id equals groupId. A
		// null requester never matches, and because String.valueOf(...).equals(null) is false,
		// requester.equals is never reached with null. A null userId only ever matches through the
		// group test. Example: if users 111 and 112 in group 21 have 3 and 2 tickets, the group
		// count is 5; with 14 the result is capped at 10.
		int found = 0;
		for (Map<String, Object> ticket : driver.server.getState().all("tickets")) {
			Object requester = ticket.get("requester") == null ? null : String.valueOf(((Map<?, ?>) ticket.get("requester")).get("id"));
			for (Map<String, Object> user : driver.server.getState().all("users")) {
				if (String.valueOf(user.get("id")).equals(requester) && (requester.equals(userId) || (groupId != null
						&& user.get("userGroup") != null && groupId.equals(String.valueOf(((Map<?, ?>) user.get("userGroup")).get("id")))))) {
					found++;
				}
			}
		}
		return Math.min(found, 10);
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp and sit at y=5 near the top of the view, so the strip
		// treats them as a single tap at x.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** The list's items, without its header and footer rows. */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list, so a waitUntil on the size keeps waiting until the
		// fragment sets its adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				items.add(adapter.getItem(i));
			}
		}
		return items;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (Object item : items(list)) {
			// Items that are not User are cast to UserGroup, so a list holding any other type
			// throws ClassCastException here.
			names.add(item instanceof User ? ((User) item).name : ((UserGroup) item).name);
		}
		return names;
	}
}
