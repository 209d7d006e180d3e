/*
 * Opens a view's ticket list from the main screen and reads the ticket count that the views list
 * shows for it. The count must exceed one page. The first page holds 20 rows. Further pages load
 * when the list is dragged past its end, until every ticket is shown. Typing into the filter box
 * then narrows the list to rows mentioning the search text.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		// The second text of a view's row is its ticket count.
		int total = Integer.parseInt(AppDriver.texts(views.getAdapter().getView(TicketScreens.position(views, "我的工单"),
				null, views)).get(1));
		assertTrue("the seed gives more than a page of tickets", total > 20);

		CustomerServiceEventListActivity list = TicketScreens.openView(driver, main, "我的工单");
		assertTrue(AppDriver.texts(list).contains("我的工单"));
		ListView tickets = TicketScreens.list(list, R.id.listview_content_event_list);
		// A page is 20 tickets, so the first load stops at 20 rows.
		driver.waitUntil(() -> TicketScreens.rows(tickets).size() == 20);

		// Scrolled to its end, the list is pulled up and loads the next page after the ones shown.
		while (TicketScreens.rows(tickets).size() < total) {
			int shown = TicketScreens.rows(tickets).size();
			// Up to 20 drags scroll toward the end, stopping once the last row is visible; the
			// always-true wait lets pending work run between drags.
			for (int i = 0; i < 20 && tickets.getLastVisiblePosition() < tickets.getAdapter().getCount() - 1; i++) {
				TicketScreens.drag(tickets, 300, 60);
				driver.waitUntil(() -> true);
			}
			// A final drag at the end pulls the list up, which asks for the next page.
			TicketScreens.drag(list.findViewById(R.id.listview_content_event_list), 320, 20);
			// Each round must add rows; the loop ends when all counted tickets are shown.
			driver.waitUntil(() -> TicketScreens.rows(tickets).size() > shown);
		}
		assertEquals(total, TicketScreens.rows(tickets).size());

		((EditText) list.findViewById(R.id.filter_edit_1)).setText("打印机");
		// The filter is applied as text changes, so the wait is for fewer rows than the full list.
		driver.waitUntil(() -> TicketScreens.rows(tickets).size() < total);
		for (List<String> row : TicketScreens.rows(tickets)) {
			assertTrue(row.toString(), row.toString().contains("打印机"));
		}
		assertTrue(TicketScreens.position(tickets, "打印机脱机无法打印") >= 0);
	}
}
