/*
 * Drives tagging of ticket 407 from its properties screen. The test waits for the three known tags
 * to load, with one tag already selected. It selects a second known tag and adds a new tag through
 * the dialog, then saves through the menu. The tag screen's result is handed back to the
 * properties screen by the driver. The test checks two things: the shown value, where each tag is
 * followed by a slash, and the stored ticket, whose tags must keep the selection order and each
 * carry an id.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Tagging a ticket with known tags and a new one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class WorkTagActivityTest {

	@Test
	public void knownAndNewTagsAreSavedOnTheTicket() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity consultion = TicketProperties.open(driver, 407);
		TicketProperties.tap(consultion, "标签");
		WorkTagActivity tags = driver.waitFor(WorkTagActivity.class);
		View known = tags.findViewById(R.id.flowlayout_work_edit);
		View selected = tags.findViewById(R.id.flowlayout_work_selected);
		// The known tags arrive asynchronously, so the test waits for their count before reading
		// the selected list, which starts with the ticket's current tag.
		driver.waitUntil(() -> AppDriver.texts(known).size() == 3);
		assertEquals(Arrays.asList("打印机"), AppDriver.texts(selected));

		TicketProperties.view(known, "紧急").performClick();
		tags.findViewById(R.id.add_tag_image).performClick();
		// The add button opened a dialog; the latest shown dialog is that one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tag_dialog_edit)).setText("外设");
		dialog.findViewById(R.id.tag_dialog_ok).performClick();
		assertEquals(Arrays.asList("打印机", "紧急", "外设"), AppDriver.texts(selected));

		shadowOf(tags).clickMenuItem(R.id.nenu_carry_out_id);
		// The activity result is not delivered on its own here, so the driver passes it from the
		// tag screen to the properties screen before the save message can appear.
		AppDriver.returnResult(consultion, tags);
		driver.waitUntil(() -> AppDriver.texts(consultion).contains("工单属性字段修改成功！"));
		assertEquals("打印机/紧急/外设/", TicketProperties.value(consultion, "标签"));
		List<Object> saved = new ArrayList<Object>();
		// Each stored tag is a map, and the newly typed tag must also have been given an id when
		// saved.
		for (Object tag : (List<?>) TicketProperties.stored(driver, 407).get("tags")) {
			saved.add(((Map<?, ?>) tag).get("name"));
			assertTrue(((Map<?, ?>) tag).get("id") != null);
		}
		assertEquals(Arrays.asList("打印机", "紧急", "外设"), saved);
	}
}
