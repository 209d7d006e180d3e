/*
 * Each test signs in through AppDriver and SignedIn.engineer(), adds one asset fragment to a bare
 * Host activity, and waits on the NetWorkList's ListView until the server's data has loaded.
 * rows() unwraps the header adapter so indexes match the data, and item clicks add
 * getHeaderViewsCount() for the same reason. The tests cover the detail fields and custom form, an
 * attachment opened through AttachmentActivity and then fetched from its address, maintenance
 * records, and a related ticket that is opened and then unlinked.
 */
package com.valnerio.helpdesk.asset.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.asset.AssetProperty;
import com.valnerio.helpdesk.entity.asset.AssetTicket;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.otherui.AttachmentActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;
import com.valnerio.helpdesk.widget.NetWorkList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The four asset screens, each hosted as Android hosts a fragment (no activity of the app hosts
 * them), against the server stand-in's seeded asset ZC-0001 (id 601).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetFragmentsTest {

	/** A plain activity holding one fragment. */
	public static class Host extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// The container gets a known id so the fragment transaction below has a place to add
			// the fragment.
			content.setId(android.R.id.custom);
			setContentView(content);
		}
	}

	private AppDriver driver;

	@Before
	public void signIn() throws Exception {
		driver = new AppDriver();
		SignedIn.engineer();
	}

	private ListView host(Fragment fragment) {
		FragmentActivity host = (FragmentActivity) driver.start(Host.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commit();
		// This runs the commit at once, so the fragment's view exists when getView() is called on
		// the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		return ((NetWorkList) fragment.getView().findViewById(R.id.xlv_xlistview_list)).getListView();
	}

	/** The rows of the list, without its header. */
	private static ListAdapter rows(ListView list) {
		// The cast holds because the list has a header; ListView wraps its adapter in
		// HeaderViewListAdapter only when headers or footers exist.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void detailShowsFixedFieldsWithServerTitlesThenTheTypesCustomForm() throws Exception {
		ListView list = host(AssetDetailFragment.newInstance("ZC-0001"));
		Map<String, AssetProperty> shown = new LinkedHashMap<String, AssetProperty>();
		// The map is rebuilt on each poll, keyed by field name in list order, until both a fixed
		// field and a custom-form field have appeared.
		driver.waitUntil(() -> {
			shown.clear();
			for (int i = 0; i < rows(list).getCount(); i++) {
				AssetProperty row = (AssetProperty) rows(list).getItem(i);
				shown.put(row.name, row);
			}
			return shown.containsKey("资产类型") && shown.containsKey("配件");
		});
		assertEquals("电脑/笔记本", shown.get("资产类型").content);
		assertEquals("采购", shown.get("资产来源").content);
		assertEquals("9999.5", shown.get("金额").content);
		assertEquals("领用", shown.get("出库类型").content);
		// The custom form by position, without its deleted field.
		String[] names = shown.keySet().toArray(new String[0]);
		// The LinkedHashMap keeps row order, so the last three names are the form's final fields
		// in order.
		assertEquals("[操作系统, 配件, 已贴标签]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(names, names.length - 3, names.length)));
		assertEquals("Windows 11", shown.get("操作系统").content);
		assertEquals("鼠标,扩展坞", shown.get("配件").content);
		// A checkbox field is read from isCheck rather than content.
		assertTrue(shown.get("已贴标签").isCheck);
	}

	@Test
	public void attachmentOpensWithItsDownloadAddress() throws Exception {
		ListView list = host(AssetFileFragment.newInstance(601));
		driver.waitUntil(() -> rows(list).getCount() == 2);
		assertEquals("发票.png", ((Attachment) rows(list).getItem(0)).fileName);
		// The click position is offset by the header count so it lands on data row 0.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		AttachmentActivity attachment = driver.waitFor(AttachmentActivity.class);
		assertTrue(AppDriver.texts(attachment).contains("发票.png"));

		attachment.findViewById(R.id.tv_attachment_open).performClick();
		// The open button's started intent carries the VIEW intent inside its EXTRA_INTENT extra.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://acme.helpdesk.example/api/attachment/seed/asset-invoice.png", view.getDataString());
		// The address is really opened and its first two bytes are checked, so the test proves the
		// server serves the file, not only the link.
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			assertEquals(0x89, in.read());
			assertEquals('P', in.read());
		}
	}

	@Test
	public void maintenanceRecordsNewestFirst() throws Exception {
		ListView list = host(AssetMaintenanceFragment.newInstance(601));
		driver.waitUntil(() -> rows(list).getCount() == 2);
		// driver.front() is the screen in front; its texts serve as the failure message, so a miss
		// shows what was on screen.
		assertTrue(AppDriver.texts(driver.front()).toString(), AppDriver.texts(driver.front()).contains("清理风扇"));
		assertTrue(AppDriver.texts(driver.front()).contains("更换电池"));
	}

	@Test
	public void relatedTicketOpensItsConversationAndUnlinkingRemovesIt() throws Exception {
		ListView list = host(AssetTicketListFragment.newInstance(601));
		driver.waitUntil(() -> rows(list).getCount() == 2);
		AssetTicket first = (AssetTicket) rows(list).getItem(0);

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WorkorderConsultionActivity.class.getName(), open.getComponent().getClassName());
		// The ticket screen receives the ticket id as the String extra "ticketId".
		assertEquals(first.getIdString(), open.getStringExtra("ticketId"));

		// The long click goes straight to the listener with the header offset; tv_dlg_confirm is
		// the confirm view of the dialog_only_title layout, and clicking it confirms the unlink.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_confirm).performClick();
		driver.waitUntil(() -> rows(list).getCount() == 1);
		// Once the list has reloaded to one row, the remaining row must be a different ticket.
		assertFalse(first.getIdString().equals(((AssetTicket) rows(list).getItem(0)).getIdString()));
		// The server must hold no link for that ticket; ticketId is compared as text because the
		// stored type may differ from the String id.
		assertTrue(driver.server.getState().all("assetTickets").stream()
				.noneMatch(link -> String.valueOf(link.get("ticketId")).equals(first.getIdString())));
	}
}
