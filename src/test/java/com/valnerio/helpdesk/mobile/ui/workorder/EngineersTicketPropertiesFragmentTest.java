/*
 * Drives the ticket properties screen through the TicketProperties helpers on top of an AppDriver
 * that holds the server state. The tests check what the screen shows for seeded tickets, and what
 * the overflow sheet's actions write back to the server. Each test opens a ticket by number and
 * waits for asynchronous loading with waitUntil. It then reads views by id, or rows through
 * TicketProperties. The second test runs its actions in order on one ticket, so each step starts
 * from the status the step before it left.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The properties tab of a ticket: its rows, custom fields and status, and the overflow sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class EngineersTicketPropertiesFragmentTest {

	@Test
	public void propertiesTabShowsFixedRowsCustomFieldsWorkflowAndStatus() throws Exception {
		AppDriver driver = new AppDriver();
		Activity consultion = TicketProperties.open(driver, 401);
		// Rows fill in only after the ticket loads. Waiting until the handler row contains the
		// separator between its two names keeps the rows from being read before the data arrives.
		driver.waitUntil(() -> TicketProperties.value(consultion, "处理人").contains(">"));

		// Rows are compared as label/value pairs in display order, with the fixed properties
		// before the custom fields. Adding, dropping or reordering any row makes this fail.
		assertEquals(Arrays.asList(
				Arrays.asList("客户", "周客户/财务部"),
				Arrays.asList("处理人", "刘工 > 王工"),
				Arrays.asList("抄送", "吴客户"),
				Arrays.asList("类型", "软件"),
				Arrays.asList("服务目录", "无线网络"),
				Arrays.asList("优先级", "P2"),
				Arrays.asList("标签", "紧急/VIP/"),
				Arrays.asList("资产编号", "IT-0042"),
				Arrays.asList("期望完成日期", "2026-12-20"),
				Arrays.asList("影响范围", "部门"),
				Arrays.asList("需要上门", "true")), TicketProperties.rows(consultion));
		assertEquals("无线网络经常断线", text(consultion, R.id.head_ticket_right_text));
		assertEquals("处理中", text(consultion, R.id.head_ticket_state));
		assertEquals("P2", text(consultion, R.id.head_ticket_sla));
		assertEquals("创建于 2026-12-01 09:30，更新于 2026-12-02 10:00", text(consultion, R.id.head_ticket_time));
		// The state area shows the raw status key, while the header above shows the localized
		// label for the same status.
		assertEquals("open", text(consultion, R.id.ticket_state_text));
		assertEquals("工单正在处理中", text(consultion, R.id.ticket_state_instructions));

		// A solved ticket closes by itself after the company's automation delay (48 hours).
		Activity solved = TicketProperties.open(new AppDriver(), 412);
		driver.waitUntil(() -> text(solved, R.id.ticket_state_instructions).equals("工单已解决，将于 2026-12-05 自动关闭"));
		assertEquals("已解决", text(solved, R.id.head_ticket_state));
		// On a solved ticket, position 1 of the list adapter stays enabled, so that row can still
		// be tapped.
		assertTrue(TicketProperties.list(solved).getAdapter().isEnabled(1));
	}

	@Test
	public void overflowSheetSolvesReopensPendsCopiesTheLinkAndMerges() throws Exception {
		AppDriver driver = new AppDriver();
		Activity consultion = TicketProperties.open(driver, 411);
		// Reopen is not offered while the ticket is open. It is chosen below only after the solve
		// step has changed the status.
		assertEquals(Arrays.asList("标记为已解决", "挂起", "复制工单链接", "合并到其他工单", "删除"),
				TicketProperties.sheet(consultion));

		TicketProperties.choose(consultion, "标记为已解决");
		driver.waitUntil(() -> text(consultion, R.id.ticket_state_text).equals("solved"));
		assertEquals("已解决", text(consultion, R.id.head_ticket_state));
		// TicketProperties.stored reads the driver's server state, so this checks that the status
		// reached the server and was not only shown.
		assertEquals("solved", TicketProperties.stored(driver, 411).get("status"));

		// Reopening depends on the solved status set just above. The wait is on the shown
		// confirmation text, and only then is the stored status read.
		TicketProperties.choose(consultion, "重启");
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单重启成功"));
		assertEquals("open", TicketProperties.stored(driver, 411).get("status"));

		TicketProperties.choose(consultion, "挂起");
		driver.waitUntil(() -> text(consultion, R.id.ticket_state_instructions).equals("工单已挂起，等待客户回复"));
		assertEquals("pending", TicketProperties.stored(driver, 411).get("status"));

		TicketProperties.choose(consultion, "复制工单链接");
		ClipboardManager clipboard = (ClipboardManager) consultion.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://acme.helpdesk.example/console#/tickets/411",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// A number that no ticket has is refused; then the ticket is merged into ticket 401.
		merge(consultion, "9999");
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("目标工单不存在"));
		// The refused merge leaves the status that the pend step set.
		assertEquals("pending", TicketProperties.stored(driver, 411).get("status"));
		merge(consultion, "401");
		// A successful merge closes the screen. The merged ticket is stored as deleted, with a
		// delete type that marks the merge.
		driver.waitUntil(() -> consultion.isFinishing());
		assertEquals("deleted", TicketProperties.stored(driver, 411).get("status"));
		assertEquals("merger", TicketProperties.stored(driver, 411).get("deleteType"));
	}

	@Test
	public void onlyAnEngineerAllowedToDeleteSeesDeleteAndDeletes() throws Exception {
		// Signed in as a different engineer, the sheet lacks the delete entry that the default
		// sign-in used by open(driver, id) shows.
		Activity withoutRight = TicketProperties.open(new AppDriver(), "zhao@acme.example", "secret3", 413);
		assertEquals(Arrays.asList("标记为已解决", "挂起", "复制工单链接", "合并到其他工单"),
				TicketProperties.sheet(withoutRight));

		AppDriver driver = new AppDriver();
		Activity consultion = TicketProperties.open(driver, 413);
		TicketProperties.choose(consultion, "删除");
		// Delete asks for confirmation first. The positive button confirms it, and the screen
		// finishes once the server has stored the deletion.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.waitUntil(() -> consultion.isFinishing());
		assertEquals("deleted", TicketProperties.stored(driver, 413).get("status"));
	}

	/**
	 * Opens the merge dialog from the sheet, types the target number into the first text field
	 * found in the dialog, and confirms.
	 */
	private static void merge(Activity consultion, String number) {
		TicketProperties.choose(consultion, "合并到其他工单");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		editText(dialog.getWindow().getDecorView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Depth-first search: returns the view itself if it is an EditText, otherwise the first
	 * EditText among its children in order, or null if there is none. For a view that is not a
	 * group, the loop condition stops at once.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * findViewById returns null for an id the layout lacks, which here ends in a
	 * NullPointerException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
