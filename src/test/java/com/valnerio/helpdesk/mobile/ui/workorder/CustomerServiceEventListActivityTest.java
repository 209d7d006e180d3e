package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A view's ticket list: the first page, the next page at the end of the list, the search box. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceEventListActivityTest {

	@Test
	public void viewListsItsTicketsPageByPageAndTheSearchNarrowsThem() throws Exception {
		AppDriver driver = new AppDriver();
		EweiHelpDeskMainActivity main = TicketScreens.launch(driver);
		ListView views = TicketScreens.list(main, R.id.engineers_work_list_fragment);
		driver.waitUntil(() -> TicketScreens.position(views, "我的工单") >= 0);
		int total = Integer.parseInt(TicketScreens.texts(views.getAdapter().getView(TicketScreens.position(views, "我的工单"),
				null, views)).get(1));
		assertTrue("the seed gives more than a page of tickets", total > 20);

		CustomerServiceEventListActivity list = TicketScreens.openView(driver, main, "我的工单");
		assertTrue(AppDriver.texts(list).contains("我的工单"));
		ListView tickets = TicketScreens.list(list, R.id.listview_content_event_list);
		driver.waitUntil(() -> TicketScreens.rows(tickets).size() == 20);

		// Scrolled to its end, the list is pulled up and loads the next page after the first.
		for (int i = 0; i < 20 && tickets.getLastVisiblePosition() < tickets.getAdapter().getCount() - 1; i++) {
			drag(tickets, 300, 60);
			driver.waitUntil(() -> true);
		}
		pullUp(list.findViewById(R.id.listview_content_event_list));
		driver.waitUntil(() -> TicketScreens.rows(tickets).size() == total);

		((EditText) list.findViewById(R.id.filter_edit_1)).setText("打印机");
		driver.waitUntil(() -> TicketScreens.rows(tickets).size() < total);
		for (List<String> row : TicketScreens.rows(tickets)) {
			assertTrue(row.toString(), row.toString().contains("打印机"));
		}
		assertTrue(TicketScreens.position(tickets, "打印机脱机无法打印") >= 0);
	}

	/** A finger pushing the list up by 300 pixels and letting go. */
	static void pullUp(View list) {
		drag(list, 320, 20);
	}

	/** A finger moving on the view from one height to another and letting go. */
	static void drag(View view, int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		int step = fromY < toY ? 20 : -20;
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
