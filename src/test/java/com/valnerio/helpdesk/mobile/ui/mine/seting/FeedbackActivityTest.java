/*
 * Opens feedback from the third tab and submits it three times. A title without content is refused
 * on screen. Blank content passes that check but is refused by the server, and the screen stays
 * open. Full input is posted: the screen finishes and the server's feedback list grows by one
 * record with the title, content and user 101.
 */
package com.valnerio.helpdesk.mobile.ui.mine.seting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TabHost;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Feedback from the third tab: refused while incomplete or blank, then posted and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void feedbackIsPostedThenTheScreenCloses() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		driver.waitUntil(() -> main.findViewById(R.id.feedback) != null);
		main.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = driver.waitFor(FeedbackActivity.class);
		// The list is read again after posting; the final checks rely on it showing records added
		// later.
		List<Map<String, Object>> stored = driver.server.getState().all("feedbacks");
		int before = stored.size();

		((EditText) feedback.findViewById(R.id.feedback_title)).setText("列表加载慢");
		// Submitting with only a title shows the fill-in message and keeps the screen open.
		shadowOf(feedback).clickMenuItem(R.id.nenu_submit_id);
		driver.waitUntil(() -> AppDriver.texts(feedback).contains("请填写反馈的标题和内容"));
		assertFalse(feedback.isFinishing());

		// Blank content passes the screen's own check; the server refuses it and the screen stays.
		driver.waitUntil(() -> !AppDriver.texts(feedback).contains("请填写反馈的标题和内容"));
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("  ");
		shadowOf(feedback).clickMenuItem(R.id.nenu_submit_id);
		// The test waits for either outcome, so it fails on the success text instead of timing
		// out.
		driver.waitUntil(() -> AppDriver.texts(feedback).contains("请填写反馈的标题和内容")
				|| AppDriver.texts(feedback).contains("反馈已提交，谢谢！"));
		assertFalse(AppDriver.texts(feedback).contains("反馈已提交，谢谢！"));
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_content)).setText("工单列表打开要等好几秒");
		shadowOf(feedback).clickMenuItem(R.id.nenu_submit_id);
		// Finishing is the sign that the post succeeded.
		driver.waitUntil(feedback::isFinishing);
		assertEquals(before + 1, stored.size());
		Map<String, Object> posted = stored.get(stored.size() - 1);
		assertEquals("列表加载慢", posted.get("title"));
		assertEquals("工单列表打开要等好几秒", posted.get("content"));
		assertEquals("101", String.valueOf(posted.get("userId")));
	}
}
