/*
 * Opens ticket 404's properties and taps its cc row, which starts the customer choice. That list
 * must show exactly the two customers expected from the requester's group, in order. Selecting one
 * and confirming from the menu returns the choice to the properties screen, which must show the
 * name and save it, checked against the ccs stored on the server.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.User;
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

/** Copying a ticket to customers of the requester's group. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketCustomerChoiceTest {

	@Test
	public void ccsArePickedFromTheRequestersGroupAndSaved() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 404);
		TicketProperties.tap(consultion, "抄送");
		TicketCustomerChoice choice = driver.waitFor(TicketCustomerChoice.class);
		ListView customers = (ListView) choice.findViewById(R.id.customer_choice_list);
		// Waits only for a non-empty list; the exact names are asserted next, so a wrong group
		// fails on the comparison instead of timing out.
		driver.waitUntil(() -> customers.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("周客户", "吴客户"), names(customers));

		// The row is found by name, so the selection follows the name even if its position
		// changes.
		int wu = names(customers).indexOf("吴客户");
		customers.performItemClick(customers.getAdapter().getView(wu, null, customers), wu, wu);
		shadowOf(choice).clickMenuItem(R.id.nenu_carry_out_id);
		AppDriver.returnResult(consultion, choice);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("修改成功！"));
		assertEquals("吴客户", TicketProperties.value(consultion, "抄送"));
		// Reads the ccs of the server's copy of the ticket; exactly one entry, user 112, must have
		// been saved.
		List<?> ccs = (List<?>) TicketProperties.stored(driver, 404).get("ccs");
		assertEquals(1, ccs.size());
		assertEquals(112L, ((Map<?, ?>) ccs.get(0)).get("id"));
	}

	/**
	 * Maps each adapter item, cast to User, to its name in adapter order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((User) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
