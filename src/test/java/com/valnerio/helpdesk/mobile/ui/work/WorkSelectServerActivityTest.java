/*
 * Opens ticket 406's service catalogue screen, where three cascading spinners pick a kind, a child
 * kind and an item. Submitting before any pick shows the refusal text and keeps the screen open.
 * Each pick loads the next spinner's entries, and the test waits for their counts. The final
 * submit saves the deepest pick, shown as the path joined with "/" and stored as catalogue id 53.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Setting the service catalogue of a ticket, level by level. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class WorkSelectServerActivityTest {

	@Test
	public void deepestPickedCatalogueIsSavedAndNoneIsRefused() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 406);
		TicketProperties.tap(consultion, "服务目录");
		WorkSelectServerActivity catalogue = driver.waitFor(WorkSelectServerActivity.class);
		Spinner kind = (Spinner) catalogue.findViewById(R.id.spinner_kind_select_server);
		Spinner child = (Spinner) catalogue.findViewById(R.id.spinner_child_kind_select_server);
		Spinner item = (Spinner) catalogue.findViewById(R.id.spinner_item_select_server);
		// The top level has three entries once it has loaded.
		driver.waitUntil(() -> kind.getAdapter().getCount() == 3);

		// Submitting before picking anything is refused.
		shadowOf(catalogue).clickMenuItem(R.id.dispatch_work_menu);
		driver.waitUntil(() -> AppDriver.texts(catalogue).contains("请选择服务目录"));
		assertFalse(catalogue.isFinishing());

		select(driver, kind, "IT 服务");
		// Picking a kind loads its three child kinds; picking one of those then loads two items.
		driver.waitUntil(() -> child.getAdapter().getCount() == 3);
		select(driver, child, "网络");
		driver.waitUntil(() -> item.getAdapter().getCount() == 2);
		select(driver, item, "无线网络");
		shadowOf(catalogue).clickMenuItem(R.id.dispatch_work_menu);
		AppDriver.returnResult(consultion, catalogue);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单属性字段修改成功！"));
		assertEquals("IT 服务/网络/无线网络", TicketProperties.value(consultion, "服务目录"));
		// The saved catalogue is the deepest pick, 无线网络, with id 53.
		assertEquals(53L, ((Map<?, ?>) TicketProperties.stored(driver, 406).get("serviceCatalog")).get("id"));
	}

	private static void select(AppDriver driver, Spinner spinner, String name) throws Exception {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Entries are ServiceCatalog objects, matched by exact name.
			if (((ServiceCatalog) spinner.getAdapter().getItem(i)).getName().equals(name)) {
				spinner.setSelection(i);
				// A wait that is met at once, giving the driver's wait loop a turn after the
				// selection before returning.
				driver.waitUntil(() -> true);
				return;
			}
		}
		// Fails the test with the missing name when no entry matches.
		throw new AssertionError("no " + name);
	}
}
