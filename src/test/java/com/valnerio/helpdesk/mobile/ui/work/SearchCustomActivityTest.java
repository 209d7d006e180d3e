/*
 * Types into the tag search and waits for found tags, each of which must contain the typed text.
 * Tapping a found tag adds it to the selected row, and tapping it there removes it again. An empty
 * query lists at least three tags, and the search button closes the screen.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.weight.FlowLayout;
import com.valnerio.helpdesk.mobile.weight.TagItem;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tag search: typing searches the company's tags; a found tag is picked into the selected row, and tapped there it goes. */
@RunWith(RobolectricTestRunner.class)
public class SearchCustomActivityTest {

	@Test
	public void typedTextFindsTagsAndAFoundTagIsPicked() throws Exception {
		AppDriver driver = SignedIn.launched();
		SearchCustomActivity search = (SearchCustomActivity) driver.start(SearchCustomActivity.class);
		FlowLayout found = (FlowLayout) search.findViewById(R.id.flowlayout_work_button);
		FlowLayout selected = (FlowLayout) search.findViewById(R.id.flowlayout_work_selected);

		((EditText) search.findViewById(R.id.edittext_search_custom)).setText("打印");
		// Results arrive asynchronously after typing, so the test waits for the first tag.
		driver.waitUntil(() -> found.getChildCount() > 0);
		for (int i = 0; i < found.getChildCount(); i++) {
			assertTrue(((TagItem) found.getChildAt(i)).getTagData().getName().contains("打印"));
		}
		TagItem printer = (TagItem) found.getChildAt(0);

		// The tap goes to the tag's text view, which is where the click is handled.
		printer.findViewById(R.id.textview_item_tag).performClick();
		// One tap adds exactly one tag, with the same name.
		assertEquals(1, selected.getChildCount());
		assertEquals(printer.getTagData().getName(),
				((TextView) selected.getChildAt(0).findViewById(R.id.textview_item_tag)).getText().toString());
		selected.getChildAt(0).findViewById(R.id.textview_item_tag).performClick();
		assertEquals(0, selected.getChildCount());

		((EditText) search.findViewById(R.id.edittext_search_custom)).setText("");
		// Clearing the text brings back at least three tags.
		driver.waitUntil(() -> found.getChildCount() >= 3);
		search.findViewById(R.id.button_search_custom).performClick();
		assertTrue(search.isFinishing());
	}
}
