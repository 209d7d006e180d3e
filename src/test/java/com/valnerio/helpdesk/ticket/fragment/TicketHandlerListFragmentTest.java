/*
 * Signs in, hosts the handler picker fragment in a test activity and checks its desk list. Once
 * loading has filled the adapter, the rows must be the workflow row followed by two desks. Tapping
 * a row must then start the matching list activity for a result. Each tap is checked before the
 * next, because getNextStartedActivityForResult hands out the started intents one at a time, in
 * the order they were started.
 */
package com.valnerio.helpdesk.ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;
import com.valnerio.helpdesk.ticket.TicketEngineerListActivity;
import com.valnerio.helpdesk.ticket.TicketWorkflowListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The handler picker lists the workflow row and the desks; a row opens its list for a result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketHandlerListFragmentTest {

	@Test
	public void desksAndTheWorkflowRowOpenTheirLists() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// The confirm value 2 put on the host's intent is expected to reach the engineer list
		// unchanged, as checked after the first tap.
		OtherVersions.Host host = OtherVersions.host(driver, new Intent().putExtra("confirm", 2), new TicketHandlerListFragment());
		ListView desks = (ListView) host.findViewById(R.id.lv_svc_desk_list);
		// The adapter stays empty until the rows arrive, so reading it before this wait would
		// compare an empty list.
		driver.waitUntil(() -> desks.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("工作流", "默认服务台", "网络组"), names(desks));

		// Position 2 is the second desk, because position 0 holds the workflow row. The desk
		// handed over must be the ServiceDesk with id 402, and its request code 2 differs from the
		// 3 expected for the workflow row.
		tap(desks, 2);
		ShadowActivity.IntentForResult engineers = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(TicketEngineerListActivity.class.getName(), engineers.intent.getComponent().getClassName());
		assertEquals(2, engineers.requestCode);
		assertEquals(Integer.valueOf(402), ((ServiceDesk) engineers.intent.getSerializableExtra("svcdesk")).id);
		assertEquals(2, engineers.intent.getIntExtra("confirm", 0));

		tap(desks, 0);
		ShadowActivity.IntentForResult workflows = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(TicketWorkflowListActivity.class.getName(), workflows.intent.getComponent().getClassName());
		assertEquals(3, workflows.requestCode);
	}

	/**
	 * Builds each row view afresh with no recycled view and takes its first text, so the labels
	 * can be read without the list having laid out any children.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return names;
	}

	private static void tap(ListView list, int i) {
		// Clicks as a user tap would, passing a freshly built row view together with the adapter's
		// position and id, so the fragment's item listener gets the same arguments.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}
}
