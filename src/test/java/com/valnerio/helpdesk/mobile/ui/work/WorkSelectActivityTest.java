/*
 * Opens ticket 405's properties and sets its type and its priority through the shared selection
 * screen, each time checking the offered names in order. The chosen value must appear on the
 * ticket screen and in the server's stored ticket. A fresh driver reopens the ticket to check that
 * both values come back from the server. names reads the first text of each row, and pick clicks
 * the row with a given name.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Setting the type and the priority of a ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class WorkSelectActivityTest {

	@Test
	public void typeAndPriorityArePickedAndSaved() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 405);
		TicketProperties.tap(consultion, "类型");
		WorkSelectActivity types = driver.waitFor(WorkSelectActivity.class);
		ListView list = (ListView) types.findViewById(R.id.listview_work_select);
		// The type list fills asynchronously, so the test waits for a non-empty adapter.
		driver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// "--" leads the type list, ahead of the real types.
		assertEquals(Arrays.asList("--", "硬件", "软件", "咨询"), names(list));
		pick(list, "硬件");
		AppDriver.returnResult(consultion, types);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单属性字段修改成功！"));
		assertEquals("硬件", TicketProperties.value(consultion, "类型"));
		// The stored type is a map whose id for 硬件 is 1, kept as a Long.
		assertEquals(1L, ((Map<?, ?>) TicketProperties.stored(driver, 405).get("ticketType")).get("id"));

		TicketProperties.tap(consultion, "优先级");
		WorkSelectActivity priorities = driver.waitFor(WorkSelectActivity.class);
		ListView levels = (ListView) priorities.findViewById(R.id.listview_work_select);
		assertEquals(Arrays.asList("P1", "P2", "P3", "P4", "P5"), names(levels));
		pick(levels, "P1");
		AppDriver.returnResult(consultion, priorities);
		// The priority is stored as its name string, not as an object with an id.
		driver.waitUntil(() -> "P1".equals(TicketProperties.stored(driver, 405).get("priority")));
		assertEquals("P1", TicketProperties.value(consultion, "优先级"));

		// Opened again, the ticket shows both from the server.
		WorkorderConsultionActivity reopened = TicketProperties.open(new AppDriver(), 405);
		assertEquals("硬件", TicketProperties.value(reopened, "类型"));
		assertEquals("P1", TicketProperties.value(reopened, "优先级"));
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first text found in each row is taken as its name.
			names.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return names;
	}

	static void pick(ListView list, String name) {
		// The position is the name's index in the list's current names, so the name is expected to
		// be present.
		int position = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
