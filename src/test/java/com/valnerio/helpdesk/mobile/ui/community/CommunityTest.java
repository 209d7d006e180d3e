/*
 * Exercises the community screens against seeded server data: topic list and search, a topic's
 * questions, a question's answers and its follow toggle, an answer's comments, and posting an
 * answer. Each test starts from SignedIn.launched(). Rows are found by their text with Lists.row,
 * and a result of -1 means absent. openQuestion opens topic 31 directly and taps the wanted
 * question. subscribers reads a question's follower ids from the server state.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Topic;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.FragmentHost;
import com.valnerio.helpdesk.testing.Lists;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

/** Community: topics and their search, a topic's questions, a question's answers and following it, an answer's comments, answering. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Test
	public void topicSearchFindsATopicThatOpensOnItsQuestions() throws Exception {
		AppDriver driver = SignedIn.launched();
		Activity host = driver.start(FragmentHost.class,
				FragmentHost.intent(RuntimeEnvironment.getApplication(), CommunityTopicFragment.class));
		ListView topics = Lists.pullToRefresh(host, R.id.community_topic_list);
		// Both topics must be present before searching, so their later absence shows that the
		// search replaced the list.
		driver.waitUntil(() -> Lists.row(topics, "打印机") >= 0 && Lists.row(topics, "IT 指南") >= 0);

		((EditText) host.findViewById(R.id.community_search_edit)).setText("VPN");
		host.findViewById(R.id.community_search_button).performClick();
		// The wait needs both conditions, the printer topic gone and the VPN topic present; an old
		// list or an empty list between loads does not satisfy it.
		driver.waitUntil(() -> Lists.row(topics, "打印机") < 0 && Lists.row(topics, "网络与 VPN") >= 0);
		Lists.tap(topics, Lists.row(topics, "网络与 VPN"));
		CommunityLssueActivity topic = driver.waitFor(CommunityLssueActivity.class);
		ListView questions = Lists.pullToRefresh(topic, R.id.community_lssue_list);
		driver.waitUntil(() -> Lists.row(questions, "VPN 连上后打不开内网") >= 0);
		// The topic screen lists only its own questions, so a printer question must be absent
		// here.
		assertEquals(-1, Lists.row(questions, "打印机显示脱机怎么办"));
	}

	@Test
	public void questionShowsItsAnswersAndIsFollowedThenUnfollowed() throws Exception {
		AppDriver driver = SignedIn.launched();
		CommunityQuestionDetailedActivity detail = openQuestion(driver, "打印机卡纸如何处理");
		ListView answers = Lists.pullToRefresh(detail, R.id.community_lssue_detailed_list);
		driver.waitUntil(() -> Lists.row(answers, "卡纸后别硬拽，顺着进纸方向取出") >= 0);

		TextView follow = (TextView) detail.findViewById(R.id.tool_bar_button_three);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The label changes only after the server call succeeds, and then the user id 101 must be
		// among question 714's subscribers.
		driver.waitUntil(() -> "取消关注".equals(follow.getText().toString()));
		assertTrue(subscribers(driver, 714).contains("101"));
		follow.performClick();
		driver.waitUntil(() -> "关注".equals(follow.getText().toString()));
		// A second click unfollows and empties the subscriber list, which leaves the seeded
		// question as other tests expect it.
		assertTrue(subscribers(driver, 714).isEmpty());
	}

	@Test
	public void answerOpensOnItsComments() throws Exception {
		AppDriver driver = SignedIn.launched();
		CommunityQuestionDetailedActivity detail = openQuestion(driver, "打印机显示脱机怎么办");
		ListView answers = Lists.pullToRefresh(detail, R.id.community_lssue_detailed_list);
		driver.waitUntil(() -> Lists.row(answers, "先重启打印服务，再检查网线") >= 0);
		Lists.tap(answers, Lists.row(answers, "先重启打印服务，再检查网线"));
		CommunityAnswerCommentActivity answer = driver.waitFor(CommunityAnswerCommentActivity.class);
		ListView comments = Lists.pullToRefresh(answer, R.id.community_answer_comment_list);
		// Both comments must load, so the answer screen shows all of the answer's comments and not
		// just one.
		driver.waitUntil(() -> Lists.row(comments, "重启后好了，谢谢") >= 0 && Lists.row(comments, "服务名是 Print Spooler") >= 0);
	}

	@Test
	public void answerIsPostedToTheQuestion() throws Exception {
		AppDriver driver = SignedIn.launched();
		CommunityQuestionDetailedActivity detail = openQuestion(driver, "打印机显示脱机怎么办");
		// The first toolbar button opens the editor for an answer to this question.
		detail.findViewById(R.id.tool_bar_button_one).performClick();
		CommunityAnswerOrCommentsActivity answer = driver.waitFor(CommunityAnswerOrCommentsActivity.class);
		((EditText) answer.findViewById(R.id.answer_comments_edit)).setText("换一根网线试试");
		shadowOf(answer).clickMenuItem(R.id.nenu_submit_id);
		// The editor finishes only after submitting, so once isFinishing is true the new answer is
		// already in the server's answers list.
		driver.waitUntil(answer::isFinishing);
		Map<String, Object> posted = driver.server.getState().all("answers")
				.get(driver.server.getState().all("answers").size() - 1);
		assertEquals("换一根网线试试", posted.get("body"));
		// The question picked by title in topic 31 must be id 711, and the author must be the
		// signed-in user 101.
		assertEquals("711", String.valueOf(posted.get("questionId")));
		assertEquals("101", String.valueOf(posted.get("authorId")));
	}

	/** Opens the question from the list of its topic, 打印机, as the topic list does. */
	private static CommunityQuestionDetailedActivity openQuestion(AppDriver driver, String title) throws Exception {
		// The Topic is parsed from JSON, so its fields are set the same way a server response
		// would set them; it goes in as the communityTopic extra the topic screen reads.
		Topic printers = new Gson().fromJson("{\"id\":31,\"name\":\"打印机\",\"type\":\"questions\"}", Topic.class);
		Activity topic = driver.start(CommunityLssueActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommunityLssueActivity.class).putExtra("communityTopic", printers));
		ListView questions = Lists.pullToRefresh(topic, R.id.community_lssue_list);
		driver.waitUntil(() -> Lists.row(questions, title) >= 0);
		Lists.tap(questions, Lists.row(questions, title));
		return driver.waitFor(CommunityQuestionDetailedActivity.class);
	}

	@SuppressWarnings("unchecked")
	private static List<String> subscribers(AppDriver driver, int question) {
		for (Map<String, Object> item : driver.server.getState().all("questions")) {
			// Ids are compared as strings, so stored numbers and strings both match the int
			// argument.
			if (String.valueOf(item.get("id")).equals(String.valueOf(question))) {
				return (List<String>) item.get("subscriberIds");
			}
		}
		// An unknown question id fails the test outright, not with a null list.
		throw new AssertionError("no question " + question);
	}
}
