/*
 * Signs in as an engineer from the splash screen and opens the new-ticket form from the dashboard
 * menu. It fills the subject and content, then the customer (user 111, found by id), the assignee
 * (a desk, then an engineer on its screen), a text custom field and a gallery picture. Submit is
 * pressed three times: while the picture uploads, with the licence overdue, and with the licence
 * set to paid in the server's state. After the last one, the stored ticket, its custom value and
 * its first comment are checked, and the ticket is found in the engineer's own view. Private
 * helpers read rows by title, tap rows by text and look records up in the server's state.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.WorkersAttchmentListViewAdapter;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.ui.work.dispatch.CustomServiceActivity;
import com.valnerio.helpdesk.mobile.ui.work.dispatch.DispatchWorkActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.CustomerServiceEventListActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldTextActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Creating a ticket from the dashboard menu: properties, a custom field and a picture. The company's
 * licence is overdue, so creation is refused; with the licence paid (set on the stand-in by this
 * test alone) the ticket is created and shows in its view.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWorkOrderActivityTest {

	/**
	 * The subject is the key for finding the created ticket in the server's state and in the
	 * engineer's list, and created() returns the first match, so no other stored ticket should
	 * share it.
	 */
	private static final String SUBJECT = "新同事入职开通邮箱";

	@Test
	public void ticketIsRefusedWhileTheLicenceIsOverdueAndCreatedOncePaid() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		ListView views = ((PullToRefreshListView) main.findViewById(R.id.engineers_work_list_fragment)).getRefreshableView();
		// Waits until the dashboard list shows the engineer's own view row, which the end of the
		// test taps again.
		driver.waitUntil(() -> TicketProperties.view(views, "我的工单") != null);
		shadowOf(main).clickMenuItem(R.id.new_work_order);
		NewWorkOrderActivity form = driver.waitFor(NewWorkOrderActivity.class);
		ListView rows = (ListView) form.findViewById(R.id.new_work_order_list);
		((EditText) form.findViewById(R.id.new_work_order_subject)).setText(SUBJECT);
		((EditText) form.findViewById(R.id.new_work_order_content)).setText("请为新同事开通邮箱和 VPN");

		tap(rows, "客户");
		TicketCustomerChoice customers = driver.waitFor(TicketCustomerChoice.class);
		ListView customerList = (ListView) customers.findViewById(R.id.customer_choice_list);
		// Waits for the four customers to load before looking up user 111 by id.
		driver.waitUntil(() -> customerList.getAdapter().getCount() == 4);
		int zhou = BrowseUserInformationActivityTest.position(customerList, 111);
		customerList.performItemClick(customerList.getAdapter().getView(zhou, null, customerList), zhou, zhou);
		AppDriver.returnResult(form, customers);

		tap(rows, "受理人");
		DispatchWorkActivity dispatch = driver.waitFor(DispatchWorkActivity.class);
		ListView desks = (ListView) dispatch.findViewById(R.id.dispatch_search_list);
		driver.waitUntil(() -> desks.getAdapter() != null);
		tap(desks, "网络组");
		CustomServiceActivity desk = driver.waitFor(CustomServiceActivity.class);
		ListView engineers = (ListView) desk.findViewById(R.id.listview_content_custom_service);
		driver.waitUntil(() -> engineers.getAdapter() != null);
		tap(engineers, "王工");
		// The engineer screen was started by the desk list, and the desk list by the form, so
		// results are handed back in that order.
		AppDriver.returnResult(dispatch, desk);
		AppDriver.returnResult(form, dispatch);

		tap(rows, "资产编号");
		CustomFieldTextActivity asset = driver.waitFor(CustomFieldTextActivity.class);
		((EditText) asset.findViewById(R.id.custom_field_text_edit)).setText("NB-2026");
		shadowOf(asset).clickMenuItem(R.id.nenu_carry_out_id);
		AppDriver.returnResult(form, asset);
		// These rows show the chosen values only after each result has reached the form through
		// returnResult above.
		assertEquals("周客户/财务部", value(rows, "客户"));
		assertEquals("王工/网络组", value(rows, "受理人"));
		assertEquals("NB-2026", value(rows, "资产编号"));

		// A picture from the gallery; the form waits for its upload.
		form.findViewById(R.id.new_work_order_add_attachment).performClick();
		TicketProperties.click(ShadowDialog.getLatestDialog(), "从相册选择");
		// Choosing the gallery item starts a pick intent that the driver does not follow, so the
		// test answers it itself with receiveResult.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "badge.png");
		// Writes a blank 40 by 30 PNG into the app's cache directory, so the returned URI points
		// to a real file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The first submit comes while the upload is still in progress and is refused with a wait
		// message; uploaded() then waits until the single attachment reports it is uploaded.
		shadowOf(form).clickMenuItem(R.id.nenu_submit_id);
		driver.waitUntil(() -> AppDriver.texts(form).contains("附件正在上传，请稍候再提交"));
		driver.waitUntil(() -> uploaded(form));

		// Ticket count before the overdue-licence submit, used to show that the refusal created
		// nothing on the server.
		int tickets = driver.server.getState().all("tickets").size();
		shadowOf(form).clickMenuItem(R.id.nenu_submit_id);
		driver.waitUntil(() -> AppDriver.texts(form).contains("服务已到期，暂时不能新建工单"));
		// Waits until the refusal message is no longer shown before checking that the form stayed
		// open.
		driver.waitUntil(() -> !AppDriver.texts(form).contains("服务已到期，暂时不能新建工单"));
		assertFalse(form.isFinishing());
		assertEquals(tickets, driver.server.getState().all("tickets").size());

		// The licence record is changed in place in the state shared through
		// HelpdeskServer.shared(), so the finally block sets it back to overdue even when the wait
		// fails, leaving it as other tests expect.
		Map<String, Object> licence = driver.server.getState().all("providerLicenses").get(0);
		licence.put("licenseOverdue", "false");
		try {
			shadowOf(form).clickMenuItem(R.id.nenu_submit_id);
			// A successful creation is recognised by the form finishing.
			driver.waitUntil(() -> form.isFinishing());
		} finally {
			licence.put("licenseOverdue", "true");
		}
		Map<String, Object> created = created(driver);
		assertEquals("new", created.get("status"));
		// Ids 111, 201 and 402 are the customer, engineer and desk chosen above; field 71 is the
		// one expected to hold the value typed into the asset row.
		assertEquals(111L, ((Map<?, ?>) created.get("requester")).get("id"));
		assertEquals(201L, ((Map<?, ?>) created.get("engineer")).get("id"));
		assertEquals(402L, ((Map<?, ?>) created.get("serviceDesk")).get("id"));
		assertEquals("NB-2026", customValue(driver, created.get("id"), 71));
		Map<String, Object> comment = firstComment(driver, created.get("id"));
		assertEquals("请为新同事开通邮箱和 VPN", comment.get("content"));
		// The content is stored as the ticket's first comment, and the picture is attached to it
		// with a content URL once uploaded.
		assertNotNull(((Map<?, ?>) ((List<?>) comment.get("attachments")).get(0)).get("contentUrl"));

		// The new ticket is in the engineer's own view.
		tap(views, "我的工单");
		CustomerServiceEventListActivity list = driver.waitFor(CustomerServiceEventListActivity.class);
		ListView listed = ((PullToRefreshListView) list.findViewById(R.id.listview_content_event_list)).getRefreshableView();
		driver.waitUntil(() -> TicketProperties.view(listed, SUBJECT) != null);
	}

	/**
	 * Reads the form's private attachment adapter by reflection; true only when exactly one
	 * attachment exists and it is marked uploaded.
	 */
	private static boolean uploaded(NewWorkOrderActivity form) throws Exception {
		Field adapter = NewWorkOrderActivity.class.getDeclaredField("mAttachmentAdapter");
		adapter.setAccessible(true);
		List<Attachment> attachments = ((WorkersAttchmentListViewAdapter) adapter.get(form)).getAttachments();
		return attachments.size() == 1 && attachments.get(0).isUpload();
	}

	/**
	 * Finds the created ticket by SUBJECT and fails the test when none matches.
	 */
	private static Map<String, Object> created(AppDriver driver) {
		for (Map<String, Object> ticket : driver.server.getState().all("tickets")) {
			if (SUBJECT.equals(ticket.get("subject"))) {
				return ticket;
			}
		}
		throw new AssertionError("not created");
	}

	/**
	 * Ids are compared as strings, so a stored 113L and an int 113 both become "113" and match;
	 * returns null when no value is stored, which then fails the assertEquals.
	 */
	private static Object customValue(AppDriver driver, Object ticketId, int fieldId) {
		for (Map<String, Object> value : driver.server.getState().all("customFieldValues")) {
			if (String.valueOf(value.get("ticketId")).equals(String.valueOf(ticketId))
					&& String.valueOf(value.get("customFieldId")).equals(String.valueOf(fieldId))) {
				return value.get("value");
			}
		}
		return null;
	}

	/**
	 * Returns the first comment for the ticket in the order the state lists them; fails when the
	 * ticket has none.
	 */
	private static Map<String, Object> firstComment(AppDriver driver, Object ticketId) {
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			if (String.valueOf(comment.get("ticketId")).equals(String.valueOf(ticketId))) {
				return comment;
			}
		}
		throw new AssertionError("no comment");
	}

	/**
	 * Starts past the list's header views; each row's first visible text is its title and the
	 * second its value, so the customer row yields "周客户/财务部".
	 */
	private static String value(ListView list, String title) {
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			List<String> texts = AppDriver.texts(list.getAdapter().getView(i, null, list));
			if (texts.get(0).equals(title)) {
				return texts.get(1);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/**
	 * Taps the first row whose views contain the text, passing the adapter's item id as
	 * performItemClick's id, as a real tap does.
	 */
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (TicketProperties.view(list.getAdapter().getView(i, null, list), text) != null) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no " + text);
	}
}
