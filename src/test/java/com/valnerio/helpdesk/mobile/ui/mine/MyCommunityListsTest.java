/*
 * Opens each of the engineer's community list screens, pulls to refresh and waits for an expected
 * title to appear. For the article list and the followed list it scrolls to the end and taps the
 * loading footer, expecting nothing to open. Tapping a followed question opens its detail screen.
 * Tapping a topic opens that topic's question list, which is itself pulled to refresh and must
 * show a question about it.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.community.CommunityLssueActivity;
import com.valnerio.helpdesk.mobile.ui.community.CommunityQuestionDetailedActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.Lists;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The engineer's own community lists: answers, articles, followed questions, questions and topics. */
@RunWith(RobolectricTestRunner.class)
public class MyCommunityListsTest {

	@Test
	public void eachListShowsTheEngineersItemsAndOpensThem() throws Exception {
		AppDriver driver = SignedIn.launched();
		shows(driver, MyAnswerActivity.class, R.id.mine_answer_list, "打印机卡纸如何处理");
		shows(driver, MyArticleActivity.class, R.id.mine_lssue_list, "新员工电脑领用流程");
		// Runs on the front screen, which here is the article list just opened.
		tapLoadingFooter(driver, R.id.mine_lssue_list);
		shows(driver, MyQuestionActivity.class, R.id.mine_question_list, "VPN 连上后打不开内网");
		ListView followed = shows(driver, MyAttentionActivity.class, R.id.attention_list, "打印机显示脱机怎么办");
		tapLoadingFooter(driver, R.id.attention_list);
		Lists.tap(followed, Lists.row(followed, "打印机显示脱机怎么办"));
		driver.waitFor(CommunityQuestionDetailedActivity.class);

		ListView topics = shows(driver, MyTopicActivity.class, R.id.mine_topic_list, "打印机");
		Lists.tap(topics, Lists.row(topics, "打印机"));
		// The topic's question list loads only after its own pull to refresh.
		ListView questions = Lists.pullToRefresh(driver.waitFor(CommunityLssueActivity.class), R.id.community_lssue_list);
		driver.waitUntil(() -> Lists.row(questions, "打印机卡纸如何处理") >= 0);
	}

	/** Scrolls to the end, which shows the loading footer while the next page loads, and taps it: nothing opens. */
	private static void tapLoadingFooter(AppDriver driver, int list) throws Exception {
		PullToRefreshListView view = (PullToRefreshListView) driver.front().findViewById(list);
		ListView rows = view.getRefreshableView();
		// An idle scroll state at the end starts loading the next page, which adds the loading
		// footer.
		view.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The list then carries two footers.
		assertEquals(2, rows.getFooterViewsCount());
		// The last adapter position is the footer.
		Lists.tap(rows, rows.getAdapter().getCount() - 1);
		// Null means no activity start is pending, so tapping the footer opened nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static ListView shows(AppDriver driver, Class<? extends Activity> screen, int list, String title) throws Exception {
		// Starts the screen and pulls its list to refresh so that the first page loads.
		ListView rows = Lists.pullToRefresh(driver.start(screen), list);
		driver.waitUntil(() -> Lists.row(rows, title) >= 0);
		return rows;
	}
}
