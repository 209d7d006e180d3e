/*
 * Walks ticket 403 through a change of requester. Tapping the customer row of its properties opens
 * the requester's profile, and the profile's menu opens the customer choice. Picking user 113
 * there sends results back from the choice to the profile and then to the properties screen, in
 * reverse of the order the screens were started. The test then checks the row, the requester
 * stored on the server and a freshly opened profile. The position helper is also used by
 * NewWorkOrderActivityTest to find a customer row by user id.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

/** Changing the requester of a ticket: its profile, then another customer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class BrowseUserInformationActivityTest {

	@Test
	public void requesterIsReplacedFromTheCustomerProfile() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 403);
		TicketProperties.tap(consultion, "客户");
		BrowseUserInformationActivity profile = driver.waitFor(BrowseUserInformationActivity.class);
		assertTrue(AppDriver.texts(profile).containsAll(Arrays.asList("周客户", "财务部")));

		shadowOf(profile).clickMenuItem(R.id.browse_user_change_customer);
		TicketCustomerChoice choice = driver.waitFor(TicketCustomerChoice.class);
		ListView customers = (ListView) choice.findViewById(R.id.customer_choice_list);
		// The customer list fills in asynchronously, so the main looper runs until all four
		// customers have arrived.
		driver.waitUntil(() -> customers.getAdapter().getCount() == 4);
		int zheng = position(customers, 113);
		customers.performItemClick(customers.getAdapter().getView(zheng, null, customers), zheng, zheng);
		// The choice was started by the profile, and the profile by the properties screen, so each
		// result goes to the screen that asked for it, innermost first.
		AppDriver.returnResult(profile, choice);
		AppDriver.returnResult(consultion, profile);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单属性字段修改成功！"));
		assertEquals("郑客户/市场部", TicketProperties.value(consultion, "客户"));
		// Reads the server's copy of ticket 403, so this checks that the change was saved and not
		// only shown.
		assertEquals(113L, ((Map<?, ?>) TicketProperties.stored(driver, 403).get("requester")).get("id"));

		// The profile opened from the row now is the new requester's.
		TicketProperties.tap(consultion, "客户");
		BrowseUserInformationActivity again = driver.waitFor(BrowseUserInformationActivity.class);
		// waitFor alone could still see the earlier profile in front, so the looper runs until a
		// different instance has been started.
		driver.waitUntil(() -> again != profile);
		assertTrue(AppDriver.texts(again).containsAll(Arrays.asList("郑客户", "zheng@customer.example", "市场部")));
	}

	/**
	 * Scans the adapter's items, each cast to User, and returns the first position with that id;
	 * fails the test with an AssertionError when no row has it.
	 */
	static int position(ListView list, int userId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((com.valnerio.helpdesk.mobile.entity.User) list.getAdapter().getItem(i)).getId() == userId) {
				return i;
			}
		}
		throw new AssertionError("no user " + userId);
	}
}
