/*
 * Lists the questions the user has answered, one page at a time. Each request asks
 * /api/my_answer.json for page mLoadPage with 20 items. On success each answer is mapped to its
 * question, and page 1 replaces the list while later pages are appended. Pulling to refresh resets
 * to page 1. Reaching the end requests the next page and shows a loading footer, which a reply or
 * a failure removes.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CommunityLessueAdapter;
import com.valnerio.helpdesk.mobile.entity.Answer;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.community.CommunityQuestionDetailedActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.FooterViewLoadingView;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @Description: 我的问答（answer: [] 字段 question： object）
 */
public class MyAnswerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, NetAsynHttpRequestCallBack {

	private PullToRefreshListView mPullToRefreshListView;
	private CommunityLessueAdapter mCommunityLessueAdapter;
	/**
	 * A 1-based page number. A failure steps it back, so if page 3 fails it returns to 2 and the
	 * next end-of-list event asks for page 3 again.
	 */
	private int mLoadPage = 1;
	/**
	 * Non-null exactly while the loading footer is shown; onLastItemVisible uses this to avoid
	 * starting a second page load.
	 */
	private FooterViewLoadingView mFooterViewLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_answer);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mine_answer_list);

		// Starts with no data; fillproblemListAdapterData supplies each page.
		mCommunityLessueAdapter = new CommunityLessueAdapter(this, null,
				mNetWorkRequest, false);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				mCommunityLessueAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setRefreshing(false);
		mPullToRefreshListView.setRefreshing();
		// The first page is requested directly here, since mLoadPage is still 1.
		getMyAnswerInformation();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 
	 * 获取我的问答列表
	 */
	private void getMyAnswerInformation() {

		NetWorkRequestParams params = new NetWorkRequestParams("_page",
				String.valueOf(mLoadPage), "_count", "20");
		mNetWorkRequest.get("/api/my_answer.json", params,
				this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Rolls back the page that failed, but never below 1.
		if (mLoadPage > 1) {
			mLoadPage--;
		}
		removeLoadingFooter();
		mPullToRefreshListView.onRefreshComplete();
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
		// The status and the "answers" array are parsed separately from the same response text.
		String status = parsingResultCodeStatus(data.toString());
		String resultJson = parsingResultObjectjson(data.toString(),
				"answers");
		final TypeToken<List<Answer>> typeToken = new TypeToken<List<Answer>>() {
		};
		List<Answer> answers = GJsonManagement.getInstance().fromJson(
				resultJson, typeToken);
		removeLoadingFooter();
		boolean resultPresent = Optional.fromNullable(answers).isPresent();
		// A null list or any status other than "0" shows the server error; the loading footer has
		// already been removed.
		if (!resultPresent || !"0".equals(status)) {
			mPullToRefreshListView.onRefreshComplete();
			abnormalInformationProcessing(data.toString(),
					"error_description");
		} else {
			List<Question> questions = new ArrayList<Question>();
			// Each answer contributes its question, so the list keeps the same order as the
			// answers.
			for (Answer answer : answers) {
				questions.add(answer.getQuestion());
			}
			fillproblemListAdapterData(questions);
			
			mPullToRefreshListView.onRefreshComplete();
		}

	}

	@Override
	public void onLastItemVisible() {
		// mWhetherThereAreMore is set in fillproblemListAdapterData. The next page is requested
		// only while the last page was non-empty and no page is loading (its footer is shown).
		if (mWhetherThereAreMore && mFooterViewLoadingView == null) {
			mLoadPage++;
			getMyAnswerInformation();
		}
		// Adds the loading footer only while a page is loading and none is shown, so repeated
		// end-of-list events do not stack footers.
		if (mWhetherThereAreMore && mFooterViewLoadingView == null) {
			mFooterViewLoadingView = new FooterViewLoadingView(this);
			mPullToRefreshListView.getRefreshableView().addFooterView(
					mFooterViewLoadingView);
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Do work to refresh the list here.
		String label = DateUtils.formatDateTime(MyAnswerActivity.this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes fillproblemListAdapterData replace the list instead of
		// appending to it.
		mLoadPage = 1;
		getMyAnswerInformation();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of adapter indexes, so position 1 opens item 0. Any
		// position past the last item, such as the loading footer, is ignored.
		if (position - 1 >= mCommunityLessueAdapter.getCount()) {
			return;
		}
		Question question = (Question) mCommunityLessueAdapter.getItem(position - 1);
		startActivity(new Intent(MyAnswerActivity.this,CommunityQuestionDetailedActivity.class)
			.putExtra("question", question));
	}
	
	/**
	 * 
	 * 填充问题列表数据
	 * @param questions
	 */
	private void fillproblemListAdapterData(List<Question> questions) {
		// Page 1 always replaces the data and assumes there are more pages. A later page is
		// appended, and there are more only if it was non-empty. Example: if page 3 returns no
		// questions, the flag becomes false and no further pages load until a refresh.
		mWhetherThereAreMore = mLoadPage == 1 ? true : false;
		if (mWhetherThereAreMore) {
			mCommunityLessueAdapter.setCommunityLessuDatas(questions);
		} else {
			mWhetherThereAreMore = questions.size() <= 0 ? false : true;
			mCommunityLessueAdapter.setCommunityLessuMoreDatas(questions);
		}
		mCommunityLessueAdapter.notifyDataSetChanged();
	}

	private void removeLoadingFooter() {
		// Clearing the field after removing the footer lets the next end-of-list event start a
		// load again.
		if (mFooterViewLoadingView != null) {
			mPullToRefreshListView.getRefreshableView().removeFooterView(
					mFooterViewLoadingView);
			mFooterViewLoadingView = null;
		}
	}

}
