/*
 * Edits four custom fields of ticket 408 from its properties screen, one editor activity per field
 * type, and checks each save end to end. Each editor is opened by tapping the field's row, filled
 * in, and confirmed through its menu. saved then hands the editor's result back to the ticket
 * screen, waits for the server state to hold the new value, and checks both the row text and the
 * success message. Shown and stored values can differ, as with the single-choice field, where a
 * label is shown but a key is stored.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.util.Map;

/** Editing a ticket's custom fields: text (checked against the field's pattern), date, single and multiple choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class CustomFieldActivitiesTest {

	@Test
	public void textDateOptionAndCheckboxFieldsAreSavedAndAnUnmatchedTextIsRefused() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 408);

		TicketProperties.tap(consultion, "资产编号");
		CustomFieldTextActivity text = driver.waitFor(CustomFieldTextActivity.class);
		EditText field = (EditText) text.findViewById(R.id.custom_field_text_edit);
		// The editor opens showing the field's current value.
		assertEquals("IT-0100", field.getText().toString());
		field.setText("it-7");
		shadowOf(text).clickMenuItem(R.id.nenu_carry_out_id);
		// A value that fails the field's pattern keeps the editor open with an error message, so
		// nothing is returned to the ticket screen.
		driver.waitUntil(() -> AppDriver.texts(text).contains("输入的内容格式不正确"));
		assertFalse(text.isFinishing());
		field.setText("PC-0007");
		shadowOf(text).clickMenuItem(R.id.nenu_carry_out_id);
		// Field ids 71 to 74 belong to seeded server data for ticket 408. value looks each one up
		// by these numbers.
		saved(driver, consultion, text, "资产编号", "PC-0007", 71, "PC-0007");

		TicketProperties.tap(consultion, "期望完成日期");
		CustomFieldDateActivity date = driver.waitFor(CustomFieldDateActivity.class);
		((DatePicker) date.findViewById(R.id.custom_field_date_picker)).updateDate(2026, 11, 24);
		shadowOf(date).clickMenuItem(R.id.nenu_carry_out_id);
		// DatePicker counts months from zero, so the month passed to updateDate appears one higher
		// in the saved text.
		saved(driver, consultion, date, "期望完成日期", "2026-12-24", 72, "2026-12-24");

		TicketProperties.tap(consultion, "影响范围");
		CustomFieldOptionActivity option = driver.waitFor(CustomFieldOptionActivity.class);
		tap((ListView) option.findViewById(R.id.listview_work_select), "全公司");
		// The option is shown by its label but stored as its key.
		saved(driver, consultion, option, "影响范围", "全公司", 73, "company");

		TicketProperties.tap(consultion, "需要上门");
		CustomFieldCheckActivity check = driver.waitFor(CustomFieldCheckActivity.class);
		tap((ListView) check.findViewById(R.id.custom_field_value_list), "需要上门");
		// The checkbox editor confirms through a different menu item than the other editors.
		shadowOf(check).clickMenuItem(R.id.dispatch_work_menu);
		saved(driver, consultion, check, "需要上门", "true", 74, "true");
	}

	/** Returns from the editor, waits for the batch update, and checks the row and the stored value. */
	private static void saved(AppDriver driver, Activity consultion, Activity editor, String row, String shown,
			int fieldId, String stored) throws Exception {
		// AppDriver.returnResult delivers the editor's result to the ticket screen, which then
		// sends the update to the server.
		AppDriver.returnResult(consultion, editor);
		// The wait on the stored value comes first, so the row is read only after the update has
		// reached the server.
		driver.waitUntil(() -> stored.equals(value(driver, fieldId)));
		assertEquals(shown, TicketProperties.value(consultion, row));
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单自定义字段修改成功！"));
	}

	private static Object value(AppDriver driver, int fieldId) {
		// Ids are compared through String.valueOf, so a stored number and a string with the same
		// digits both match. The first match is returned, or null if there is none.
		for (Map<String, Object> value : driver.server.getState().all("customFieldValues")) {
			if (String.valueOf(value.get("ticketId")).equals("408") && String.valueOf(value.get("customFieldId")).equals(String.valueOf(fieldId))) {
				return value.get("value");
			}
		}
		return null;
	}

	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				// The row's position is passed as its item id as well.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}
}
