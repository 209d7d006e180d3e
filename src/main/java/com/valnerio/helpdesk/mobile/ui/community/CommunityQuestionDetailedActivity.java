/*
 * Shows one question, passed in the launching Intent, as a list header and loads its answers from
 * the server into a pull-to-refresh list below it. The toolbar lets the user answer the question
 * or subscribe and unsubscribe, and tapping an answer opens its comments. Every request uses this
 * activity as its callback, so sendSuccessMessage tells responses apart by comparing the reply URL
 * with the answer, subscribe and unsubscribe paths built from the question id. mLoadPage is the
 * page sent with each answer request and is reset to 1 on refresh. The question's subscribed flag
 * sets both the toolbar label and which endpoint a tap posts to.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CommunityDetailedAdapter;
import com.valnerio.helpdesk.mobile.entity.Answer;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CommunityDetailedHeadView;
import com.valnerio.helpdesk.mobile.weight.ToolBarView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommunityQuestionDetailedActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ToolBarView.ToolBarOnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, NetAsynHttpRequestCallBack {

	private static final String TAG = "CommunityDetailedActivity";

	/**
	 * Taken from the "question" extra in onCreate; its id keys every request URL, and its
	 * subscribed flag is updated only after a subscribe or unsubscribe reply with status "0".
	 */
	private Question mQuestion;

	private PullToRefreshListView mPullToRefreshListView;

	private CommunityDetailedHeadView mCommunityDetailedHeadView;

	private CommunityDetailedAdapter mCommunityDetailedAdapter;

	/**
	 * One-based page number sent as "_page"; fillAnswersListAdapterData compares it with 1 to
	 * choose between replacing and appending the answers.
	 */
	private int mLoadPage = 1;

	private ToolBarView mToolBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detailed);

		mQuestion = (Question) getIntent().getSerializableExtra("question");

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.community_lssue_detailed_list);
		mCommunityDetailedHeadView = new CommunityDetailedHeadView(this);
		mCommunityDetailedHeadView.setHeadContent(mQuestion);
		// The header is added before setAdapter, which older ListView versions require. It also
		// shifts click positions, which onItemClick corrects for.
		mPullToRefreshListView.getRefreshableView().addHeaderView(mCommunityDetailedHeadView);
		// Starts with no answers; the list is filled when the first answer response arrives.
		mCommunityDetailedAdapter = new CommunityDetailedAdapter(this, getImageFetcher(), null);
		mPullToRefreshListView.getRefreshableView().setAdapter(mCommunityDetailedAdapter);
		mToolBarView = (ToolBarView) findViewById(R.id.community_lssue_toolbar);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		initQuestionSubcribed();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The title count comes from the question that was passed in, not from the answers loaded
		// later.
		getSupportActionBar().setTitle("共" + mQuestion.getAnswerCount() + "个回答");
		// Loads the first page of answers; the adapter stays empty until sendSuccessMessage
		// handles the reply.
		getQuestionAnswerInformation();
	}

	/**
	 * 初始化工具栏按钮、问题是否被关注的信息
	 */
	private void initQuestionSubcribed() {

		mToolBarView.setToolBarOneCompoundDrawables(R.drawable.com_answer, "回答");
		mToolBarView.setToolBarTwoCompoundDrawables(R.drawable.share_icon, "分享");
		/**
		 * 根据问题是否已被关注设置按钮
		 */
		if (mQuestion.getSubscribed() != null && mQuestion.getSubscribed() == true) {
			mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.attention_icon, "取消关注");
		} else {
			mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.attention_icon, "关注");
		}
		mToolBarView.setmToolBarOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.community_filter, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getQuestionAnswerInformation() {
		// sendSuccessMessage rebuilds this same URL from the same template to recognise the reply,
		// so the two templates must stay identical.
		Map<String, Object> args = ImmutableMap.of("questionId", mQuestion.getId().toString());
		String url = ValidateUtility.replaceUrlExpression(args, "/api/question/{questionId}/answer.json");
		mNetWorkRequest.get(url, getQuestionAnswerRequestParams(), this);
	}

	private NetWorkRequestParams getQuestionAnswerRequestParams() {
		// Asks the server for 20 answers per page.
		return new NetWorkRequestParams("_page", String.valueOf(mLoadPage), "_count", "20");
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object response) {
		if (!Optional.fromNullable(response).isPresent()) {
			showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		} else {

			Map<String, Object> args = ImmutableMap.of("questionId", mQuestion.getId().toString());
			// Routing depends on string equality of the reply URL with each rebuilt path; a
			// response matching none of them is silently dropped.
			if (analyticalParameters.getUrl().equals(ValidateUtility.replaceUrlExpression(args, "/api/question/{questionId}/answer.json"))) {
				answerJsonData(response);

			} else if (analyticalParameters.getUrl().equals(
					ValidateUtility.replaceUrlExpression(args, "/api/question/{questionId}/unsubscribe.json"))) {
				// The boolean is the subscribed state to store: false after an unsubscribe reply,
				// true after a subscribe reply.
				returnsDataDetermineWhetherCorrect(response.toString(), false);
			} else if (analyticalParameters.getUrl().equals(
					ValidateUtility.replaceUrlExpression(args, "/api/question/{questionId}/subscribe.json"))) {
				returnsDataDetermineWhetherCorrect(response.toString(), true);
			}

		}

	}

	private void answerJsonData(Object response) {
		ResultCodeObject<Map<String, Object>> resultCodeObject = parsingMapObjectjson(response.toString());

		if (Optional.fromNullable(resultCodeObject).isPresent() && Optional.fromNullable(resultCodeObject.getResult()).isPresent()) {

			// The result map holds untyped values, so the "answers" entry is serialised back to
			// JSON and parsed again through a TypeToken to get typed Answer objects.
			String json = GJsonManagement.getInstance().toJson(resultCodeObject.getResult().get("answers"));
			TypeToken<List<Answer>> tt = new TypeToken<List<Answer>>() {
			};
			List<Answer> listData = GJsonManagement.getInstance().fromJson(json, tt);

			// Answers are shown only when the list parsed and the status is "0"; otherwise the raw
			// response is handed on with the "error_description" key for error display.
			if (Optional.fromNullable(listData).isPresent() && resultCodeObject.getStatus().equals("0")) {

				fillAnswersListAdapterData(listData);

			} else {
				abnormalInformationProcessing(response.toString(), "error_description");
			}
			// Called in both branches so the refresh indicator stops whatever the response
			// contained.
			mPullToRefreshListView.onRefreshComplete();
		} else {
			mPullToRefreshListView.onRefreshComplete();
			showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		// A failed request of any kind, including a subscription toggle, stops the refresh
		// indicator and shows the network error.
		mPullToRefreshListView.onRefreshComplete();
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull always reloads from page 1, so the reply replaces the list instead of appending
		// to it.
		mLoadPage = 1;
		getQuestionAnswerInformation();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 are not answers; position p maps to adapter item p - 2, so a tap at
		// position 2 opens the first answer.
		if (position > 1) {
			Answer answer = (Answer) mCommunityDetailedAdapter.getItem(position - 2);
			Intent intent = new Intent(this, CommunityAnswerCommentActivity.class);
			intent.putExtra("answer", answer);
			intent.putExtra("question", mQuestion);
			startActivity(intent);
		}
	}

	private void fillAnswersListAdapterData(List<Answer> listData) {
		// On page 1 the flag becomes true and the answers replace the list. On a later page it
		// becomes true only if the page is non-empty, so an empty third page sets it false.
		mWhetherThereAreMore = mLoadPage == 1 ? true : false;
		if (mWhetherThereAreMore == true) {
			mCommunityDetailedAdapter.setCommunityLessuAnswerDatas(listData);
			// Only the page 1 path stops the indicator here; answerJsonData stops it again after
			// this returns.
			mPullToRefreshListView.onRefreshComplete();
		} else {
			mWhetherThereAreMore = listData.size() > 0 ? true : false;
			mCommunityDetailedAdapter.setCommunityLessuAnswerMoreDatas(listData);

		}
		mCommunityDetailedAdapter.notifyDataSetChanged();
	}

	private void returnsDataDetermineWhetherCorrect(String response, boolean isShowCrouton) {
		ResultCodeObject<Map<String, Object>> resultCodeObject = parsingMapObjectjson(response);
		if (Optional.fromNullable(resultCodeObject).isPresent() && resultCodeObject.getStatus().equals("0")) {
			// Storing the new state makes the next tap of the third button post to the opposite
			// endpoint and keeps the label in step.
			mQuestion.setSubscribed(isShowCrouton);
			if (isShowCrouton) {
				mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.attention_icon, "取消关注");
				showCroutonMessage("关注成功!", Style.INFO, Configuration.DEFAULT);
			} else {
				mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.attention_icon, "关注");
				showCroutonMessage("已取消关注!", Style.INFO, Configuration.DEFAULT);
			}
		} else {
			showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		}
	}

	@Override
	public void toolBarOneButtonClick(View view) {
		// Opens the answer screen with the current question, including its latest subscribed
		// state.
		Intent intent = new Intent(this, CommunityAnswerOrCommentsActivity.class);
		intent.putExtra("question", mQuestion);
		startActivity(intent);
	}

	@Override
	public void toolBarTwoButtonClick(View view) {
	}

	@Override
	public void toolBarThreeButtonClick(View view) {

		Map<String, Object> args = ImmutableMap.of("questionId", mQuestion.getId().toString());

		// The endpoint follows the stored state, which changes only when a successful reply
		// arrives, so taps made before the reply post to the same endpoint again.
		if (mQuestion.getSubscribed() != null && mQuestion.getSubscribed() == true) {

			mNetWorkRequest
					.post(ValidateUtility.replaceUrlExpression(args, "/api/question/{questionId}/unsubscribe.json"), CommunityQuestionDetailedActivity.this);

		} else {
			mNetWorkRequest
					.post(ValidateUtility.replaceUrlExpression(args, "/api/question/{questionId}/subscribe.json"), CommunityQuestionDetailedActivity.this);
		}
	}

	@Override
	public void toolBarFourButtonClick(View view) {

	}
}
