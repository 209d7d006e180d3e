/*
 * Opens a ticket from the named view and finds, in its conversation, the row that mentions chat
 * session 801. It taps that row's chat-log area and checks the transcript screen that opens. The
 * test reads the transcript as rows of texts: the first text of a row is its sender and the last
 * text is the message. row() is package-visible so other tests in the package can locate a
 * conversation row by its text.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The chat-session card of a conversation opens the session's transcript. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class ConsultSessionHistoryTest {

	@Test
	public void chatSessionCardOpensTheTranscript() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "打印机脱机无法打印");
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		// The conversation loads asynchronously; the row lookup returns -1 until the session card
		// is there.
		driver.waitUntil(() -> row(conversation, "会话 #801") >= 0);
		conversation.getAdapter().getView(row(conversation, "会话 #801"), null, conversation)
				.findViewById(R.id.chat_log_layout).performClick();

		ConsultSessionHistory history = driver.waitFor(ConsultSessionHistory.class);
		assertTrue(AppDriver.texts(history).contains("会话 #801"));
		ListView transcript = (ListView) history.findViewById(R.id.chat_log_list);
		// The transcript has five rows once loaded; only rows 0, 2 and 3 are checked.
		driver.waitUntil(() -> TicketScreens.rows(transcript).size() == 5);
		List<List<String>> rows = TicketScreens.rows(transcript);
		assertEquals("李客户", rows.get(0).get(0));
		assertEquals("你好，在吗？", rows.get(0).get(rows.get(0).size() - 1));
		assertEquals(Arrays.asList("王工", "在的，请讲"), Arrays.asList(rows.get(2).get(0), rows.get(2).get(rows.get(2).size() - 1)));
		assertEquals("打印机一直脱机，急用", rows.get(3).get(rows.get(3).size() - 1));
	}

	/** The position of the conversation row that shows the text. */
	static int row(ListView list, String text) {
		// Inflates every row with no recycled view and returns the first position whose texts
		// include the text, or -1 when none does, including an empty list.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}
}
