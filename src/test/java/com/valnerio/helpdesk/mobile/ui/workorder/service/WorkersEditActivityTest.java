/*
 * Opens ticket 402's properties and taps the header row, passing null as the row text, which opens
 * the subject editor filled with the current subject. A subject of spaces only is refused with an
 * error, and the editor stays open. A real subject is returned to the properties screen, which
 * must show it in the header and save it to the server.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Editing the subject of a ticket from the header of its properties tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class WorkersEditActivityTest {

	@Test
	public void subjectIsEditedAndSavedAndAnEmptyOneIsRefused() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 402);
		TicketProperties.tap(consultion, null);
		WorkersEditActivity edit = driver.waitFor(WorkersEditActivity.class);
		EditText subject = (EditText) edit.findViewById(R.id.workers_edit_text);
		assertEquals("邮件签名无法保存", subject.getText().toString());

		// Two spaces instead of an empty string, so the refusal is shown to cover blank text and
		// not only empty text.
		subject.setText("  ");
		shadowOf(edit).clickMenuItem(R.id.nenu_carry_out_id);
		driver.waitUntil(() -> AppDriver.texts(edit).contains("工单主题不能为空"));
		assertFalse(edit.isFinishing());

		subject.setText("Outlook 邮件签名无法保存");
		shadowOf(edit).clickMenuItem(R.id.nenu_carry_out_id);
		// The properties screen applies and saves the new subject only after the editor's result
		// is handed back here.
		AppDriver.returnResult(consultion, edit);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单属性字段修改成功！"));
		assertEquals("Outlook 邮件签名无法保存",
				((TextView) consultion.findViewById(R.id.head_ticket_right_text)).getText().toString());
		assertEquals("Outlook 邮件签名无法保存", TicketProperties.stored(driver, 402).get("subject"));
	}
}
