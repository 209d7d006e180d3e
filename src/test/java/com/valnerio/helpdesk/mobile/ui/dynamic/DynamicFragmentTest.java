/*
 * Drives the notifications tab end to end against the driver's in-memory server, checking the list
 * against the server's stored notification logs after each action. Helpers read the items between
 * the adapter's header and footer rows, map an item index to its on-screen row, and build gestures
 * from MotionEvent sequences. The single test runs in a fixed order, and each step relies on the
 * list and server state the step before it left. It pages up to all 22 notifications, deletes one
 * by swipe, deletes two by selection, and removes one by opening its ticket. The final reload
 * therefore expects 18.
 */
package com.valnerio.helpdesk.mobile.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Dynamic;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.mobile.weight.PullToRefreshListView;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The notifications feed on the second tab, for engineer 103 (22 notifications in the seed). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class DynamicFragmentTest {

	/** The notifications shown, in list order. */
	private static List<Dynamic> shown(ListView list) {
		// Only items are collected; adapter positions before the header count and from count minus
		// footer count on are skipped. For example, with one header, one footer and 20 items, the
		// count is 22 and i runs from 1 to 20.
		List<Dynamic> shown = new ArrayList<Dynamic>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			shown.add((Dynamic) list.getAdapter().getItem(i));
		}
		return shown;
	}

	/**
	 * Builds a new list on each call, so a caller's copy or sublist does not follow later changes
	 * to the adapter.
	 */
	private static List<Integer> ids(ListView list) {
		return shown(list).stream().map(Dynamic::getId).collect(Collectors.toList());
	}

	/** The ids of engineer 103's notifications on the server, newest first. */
	private static List<Integer> stored(AppDriver driver) {
		// Selects the logs whose userId reads as "103", whether it is stored as a number or as a
		// string. It orders them by comparing createdAt as strings, largest first, and parses each
		// id back from its string form.
		return driver.server.getState().all("notifyLogs").stream()
				.filter(log -> "103".equals(String.valueOf(log.get("userId"))))
				.sorted((a, b) -> String.valueOf(b.get("createdAt")).compareTo(String.valueOf(a.get("createdAt"))))
				.map(log -> Integer.valueOf(String.valueOf(log.get("id")))).collect(Collectors.toList());
	}

	/** The row on screen that shows the notification at an adapter index. */
	private static View row(ListView list, int index) {
		// getChildAt counts only the children on screen, so the first visible position is
		// subtracted and the headers are added. For example, with one header and position 0 at the
		// top, item 2 is child 3. A row that is off screen gives null.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	/**
	 * Every event of one gesture carries the same down time, and its event time is the current
	 * uptime.
	 */
	private static void touch(View view, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the MotionEvent pool once the view has handled it.
		event.recycle();
	}

	/** A finger moving over the view from one point to another and letting go. */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// The finger moves in 12 equal steps between ACTION_DOWN and ACTION_UP instead of jumping
		// once. For example, going from y 300 to y 60 moves 20 px per step.
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int step = 1; step <= 12; step++) {
			touch(view, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 12, fromY + (toY - fromY) * step / 12);
		}
		touch(view, down, MotionEvent.ACTION_UP, toX, toY);
	}

	/**
	 * Gives the vertical centre of the row in the list's coordinates, which are the coordinates
	 * touch() sends to the list.
	 */
	private static float middle(View row) {
		return (row.getTop() + row.getBottom()) / 2f;
	}

	@Test
	public void feedPagesReloadsAndDeletesBySwipeSelectionAndOpeningATicket() throws Exception {
		// The account is signed in before the splash screen starts, so the app opens straight onto
		// the main screen for engineer 103.
		AppDriver driver = new AppDriver();
		SignedIn.as("zhao@acme.example", "secret3");
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		driver.waitUntil(() -> main.findViewById(R.id.dynamic_list_fragment) != null);
		// The outer pull-to-refresh view takes the pull gestures, while the inner swipe-menu list
		// holds the rows and the adapter.
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.dynamic_list_fragment);
		SwipeMenuListView list = feed.getRefreshableView();

		// A page of 20, newest first; the newest is the customer's reply on ticket #1.
		driver.waitUntil(() -> shown(list).size() == 20);
		// The first page must be exactly the 20 newest stored notifications, in the same order.
		assertEquals(stored(driver).subList(0, 20), ids(list));
		View newest = row(list, 0);
		assertEquals("李客户回复: 换了网线也不行\n工单#1 打印机无法连接",
				((TextView) newest.findViewById(R.id.dynamic_title_text)).getText().toString());
		assertEquals("2026-12-05 22:34", ((TextView) newest.findViewById(R.id.dynamic_date_text)).getText().toString());

		// Scrolled to its end and pulled up, the feed adds the next page.
		for (int i = 0; i < 30 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
			drag(list, 100, 300, 100, 60);
			driver.waitUntil(() -> true);
		}
		// Pulling up on the outer view at the end of the list loads the next page: the 20 already
		// shown plus the 2 that remain make 22.
		drag(feed, 100, 320, 100, 20);
		driver.waitUntil(() -> shown(list).size() == 22);
		assertEquals(stored(driver), ids(list));
		// Scrolls back to the top so that row(list, 0) is a real child on screen for the swipe
		// below.
		for (int i = 0; i < 30 && list.getFirstVisiblePosition() > 0; i++) {
			drag(list, 100, 60, 100, 300);
			driver.waitUntil(() -> true);
		}

		// Swiped to the left, a row shows its delete button.
		int swiped = ids(list).get(0);
		// A right-to-left drag across the middle of the first row, from x 250 to x 40, opens its
		// swipe menu.
		drag(list, 250, middle(row(list, 0)), 40, middle(row(list, 0)));
		// Depends on the row holding its content first and its menu second, with the delete button
		// as the menu's first child.
		View deleteButton = ((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0);
		assertTrue(deleteButton.isShown());
		deleteButton.performClick();
		// Waits for the server to lose the id before checking the list, so the list is checked
		// after the deletion has been handled.
		driver.waitUntil(() -> !stored(driver).contains(swiped));
		assertFalse(ids(list).contains(swiped));
		driver.waitUntil(() -> AppDriver.texts(main).contains("删除成功"));

		// A long press selects a row and shows the tool bar; a tap selects another; both are deleted.
		driver.waitUntil(() -> true);
		// These are the ids of the two rows at the top, fixed now because ids() returns a new
		// list.
		List<Integer> selected = ids(list).subList(0, 2);
		View first = row(list, 0);
		long down = SystemClock.uptimeMillis();
		// The long press is made by hand: a down event, then the main looper advanced 200 ms past
		// the long-press timeout, then an up event at the same point.
		touch(list, down, MotionEvent.ACTION_DOWN, 100, middle(first));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(list, down, MotionEvent.ACTION_UP, 100, middle(first));
		View toolBar = main.findViewById(R.id.toolbarview_dynamic);
		assertTrue(toolBar.isShown());
		// The position passed to the click counts the header rows, so item 1 is header count plus
		// 1.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		// The second tool bar button deletes every selected notification.
		main.findViewById(R.id.tool_bar_button_two).performClick();
		driver.waitUntil(() -> !stored(driver).contains(selected.get(0)) && !stored(driver).contains(selected.get(1)));
		assertFalse(ids(list).contains(selected.get(0)) || ids(list).contains(selected.get(1)));
		assertFalse(toolBar.isShown());
		// 22 minus 1 swiped minus 2 selected leaves 19.
		assertEquals(19, shown(list).size());

		// Tapping a ticket notification opens that ticket and removes the notification.
		driver.waitUntil(() -> true);
		// Finds the first notification of type "ticket"; the get call throws if none is shown.
		int index = 0;
		while (!"ticket".equals(shown(list).get(index).getType())) {
			index++;
		}
		Dynamic notice = shown(list).get(index);
		list.performItemClick(row(list, index), list.getHeaderViewsCount() + index, 0);
		WorkorderConsultionActivity ticket = driver.waitFor(WorkorderConsultionActivity.class);
		// The opened screen's "ticket" extra must have the id the notification points to.
		assertEquals(notice.getTargetId(), ((Ticket) ticket.getIntent().getSerializableExtra("ticket")).getId());
		driver.waitUntil(() -> !stored(driver).contains(notice.getId()));
		assertFalse(ids(list).contains(notice.getId()));

		// Pulled down, the feed reloads its first page from the server.
		drag(feed, 100, 60, 100, 400);
		driver.waitUntil(() -> !feed.isRefreshing());
		assertEquals(stored(driver), ids(list));
		// 19 minus the 1 opened leaves 18, and the equality above shows the reload agrees with the
		// server.
		assertEquals(18, shown(list).size());
	}
}
