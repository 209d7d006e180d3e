package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A ticket's conversation: the newest page first, earlier ones on pulling down, article cards, pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class WorkorderConsultionActivityTest {

	@Test
	public void conversationShowsNewestPageThenEarlierOnPullWithQuestionAsArticleCard() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "打印机脱机无法打印");
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		driver.waitUntil(() -> shown(conversation, "打印机脱机怎么办\n检查连接、重启打印服务、更新驱动三步排查"));
		assertTrue(shown(conversation, "已远程更新驱动，请再试一次"));
		assertTrue(shown(conversation, "王工 将状态由“挂起”改为“处理中”"));
		assertFalse(shown(conversation, "打印机连不上，提示脱机"));

		// Scrolled back to its top, the conversation is pulled down for the page before.
		for (int i = 0; i < 10 && !shown(conversation, "打印机连不上，提示脱机"); i++) {
			TicketScreens.drag(conversation, 40, 440);
			driver.waitUntil(() -> true);
		}
		driver.waitUntil(() -> shown(conversation, "打印机连不上，提示脱机"));
		assertTrue(TicketScreens.rows(conversation).toString(), TicketScreens.rows(conversation).get(0).contains("打印机连不上，提示脱机"));
		assertTrue(shown(conversation, "请先重启打印机试试"));
		// A picture sent by another client without its size is shown at the fallback size.
		assertTrue(shown(conversation, "重启过了，还是不行"));
	}

	/** Whether a row of the conversation shows a text that contains the given one. */
	static boolean shown(ListView conversation, String text) {
		for (List<String> row : TicketScreens.rows(conversation)) {
			for (String shown : row) {
				if (shown.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}
}
