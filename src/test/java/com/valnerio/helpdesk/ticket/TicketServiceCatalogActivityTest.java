/*
 * Opens the service-catalogue picker for ticket 314 and picks one entry on each of three levels.
 * Each pick clicks a level row, waits for a new dialog, checks its title and options, and clicks
 * the named option. Saving must toast success and store catalogue 53 on the ticket. A second
 * picker, saved with nothing picked, must toast the same and leave the ticket without a catalogue.
 */
package com.valnerio.helpdesk.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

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

/** A catalogue picked level by level, then saved on the ticket; saved with nothing picked, it is cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketServiceCatalogActivityTest {

	@Test
	public void theDeepestPickedCatalogueIsSavedOnTheTicketAndClearedWhenNothingIsPicked() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketServiceCatalogActivity.class)
				.putExtra("ticketId", "314");
		TicketServiceCatalogActivity picker = (TicketServiceCatalogActivity) driver.start(TicketServiceCatalogActivity.class, intent);
		ListView levels = (ListView) picker.findViewById(R.id.lv_ticket_svc_catalog_list);
		// Every level's options start with "-", the entry for choosing nothing.
		pick(driver, levels, 0, "请选择大类", Arrays.asList("-", "IT 服务", "行政服务"), "IT 服务");
		pick(driver, levels, 1, "请选择子类", Arrays.asList("-", "网络", "办公设备"), "网络");
		pick(driver, levels, 2, "请选择条目", Arrays.asList("-", "无线网络"), "无线网络");
		// After three picks the first three rows show the picked names, and the two deeper rows
		// keep their label.
		assertEquals(Arrays.asList("IT 服务", "网络", "无线网络", "条目", "条目"), names(levels));
		picker.findViewById(R.id.tv_common_finish).performClick();
		driver.waitUntil(() -> picker.isFinishing());
		assertEquals("更新工单服务目录成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> ticket = OtherVersions.ticket(driver, 314);
		// 53 is the id of the deepest picked entry; the two upper levels are not stored.
		assertEquals(53L, ((Map<?, ?>) ticket.get("serviceCatalog")).get("id"));

		// Saving an optional catalogue with nothing picked clears it.
		TicketServiceCatalogActivity clear = (TicketServiceCatalogActivity) driver.start(TicketServiceCatalogActivity.class, intent);
		clear.findViewById(R.id.tv_common_finish).performClick();
		driver.waitUntil(() -> clear.isFinishing());
		assertEquals("更新工单服务目录成功", ShadowToast.getTextOfLatestToast());
		assertNull(OtherVersions.ticket(driver, 314).get("serviceCatalog"));
	}

	private static void pick(AppDriver driver, ListView levels, int level, String title, List<String> shown, String name)
			throws Exception {
		// The dialog shown before the click lets the wait below tell the level's new dialog apart
		// from an earlier one still held as the latest.
		Dialog before = OtherVersions.dialog();
		levels.performItemClick(levels.getAdapter().getView(level, null, levels), level, level);
		driver.waitUntil(() -> OtherVersions.dialog() != before && OtherVersions.dialog().isShowing());
		Dialog dialog = OtherVersions.dialog();
		assertEquals(title, OtherVersions.texts(dialog).get(0));
		ListView options = (ListView) dialog.findViewById(R.id.lv_svc_ctg_list);
		assertEquals(shown, names(options));
		// The option is present because the assert above compared the whole list.
		int i = names(options).indexOf(name);
		options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
	}

	/**
	 * Uses the first text of each row, which is the name in both the level list and the option
	 * list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return names;
	}
}
