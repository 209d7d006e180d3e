/*
 * Lists community topics in a pull-to-refresh list whose header offers a keyword search and a
 * question button. The list is filled first from topics stored in the local database, then from
 * paged server requests. The first time the fragment becomes visible it refreshes page 1, and
 * reaching the end of the list requests the next page while more data is expected and no page is
 * pending. Every response arrives in sendSuccessMessage, which routes by URL: topic pages replace
 * the list and are stored on page 1 or are appended otherwise, while search results replace the
 * list. endLoadingMore keeps mLoadPage and mIsLoadingMore consistent, rolling the page back when a
 * pending load fails.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CommunityTopicAdapter;
import com.valnerio.helpdesk.mobile.db.dao.TopicDatabaseManagerDao;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Topic;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.CommunityHeadView;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommunityTopicFragment extends CustomFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, NetAsynHttpRequestCallBack {

	private static final String TAG = "CommunityTopicFragment";

	private CommunityHeadView mCommunityHeadView;

	private CommunityTopicAdapter mCommunityTopicAdapter;

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Set true when the view is created so doWhileVisible loads page 1 once; cleared after that
	 * first load.
	 */
	private boolean isRefreshListView;

	/**
	 * One-based page sent as "_page"; it is raised before a next-page request and lowered again by
	 * endLoadingMore if that request fails.
	 */
	private int mLoadPage = 1;

	/**
	 * True from an end-of-list request until its reply is handled, so reaching the end again does
	 * not start a second request for the same page.
	 */
	private boolean mIsLoadingMore;

	@Override
	protected int getLayoutById() {
		return R.layout.community_topic_fragment;
	}

	@Override
	protected void onCreateView(View convertView, Bundle savedInstanceState) {
		mPullToRefreshListView = (PullToRefreshListView) convertView.findViewById(R.id.community_topic_list);
		mCommunityHeadView = new CommunityHeadView(mBaseActivity);
		mPullToRefreshListView.getRefreshableView().addHeaderView(mCommunityHeadView);
		// Initial rows come from the database; getTopicDatas returns null if the query throws.
		mCommunityTopicAdapter = new CommunityTopicAdapter(mBaseActivity, getTopicDatas(), mBaseActivity.mNetWorkRequest, true);
		mPullToRefreshListView.getRefreshableView().setAdapter(mCommunityTopicAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mCommunityHeadView.bindSearchButtonEvent(this);
		mCommunityHeadView.bindingQuestionButtonEvent(this);
		isRefreshListView = true;
	}

	@Override
	protected void doWhileVisible() {
		if (isRefreshListView) {
			// Shows the refreshing state and loads page 1 (the pull-to-refresh library does not call
			// onRefresh here). The flag is cleared so that later visits do not reload.
			mPullToRefreshListView.setRefreshing(false);
			mPullToRefreshListView.setRefreshing();
			onRefresh(mPullToRefreshListView);
			isRefreshListView = false;
		}
	}

	@Override
	protected void doWhileHide() {
		if (Optional.fromNullable(mPullToRefreshListView).isPresent()) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 1 belong to the list headers, so topics start at position 2. With 5
		// topics, position 7 gives index 5, which is past the end (the footer) and is ignored.
		int index = position - 2;
		if (index < 0 || index >= mCommunityTopicAdapter.getCount()) {
			return;
		}
		Topic topic = (Topic) mCommunityTopicAdapter.getItem(index);
		startActivity(new Intent(mBaseActivity, CommunityLssueActivity.class).putExtra("communityTopic", topic));
	}

	@Override
	public void onClick(View v) {
		CustomViewCrouton mCustomViewCrouton = null;
		switch (v.getId()) {
		case R.id.community_search_button:
			String key = mCommunityHeadView.getInputeBoxEditText().getText().toString();
			if (!Strings.isNullOrEmpty(key)) {
				getTopicSearchInformation(key);
				// The very long duration keeps the loading view up until sendSuccessMessage or
				// sendFailureMessage calls hideCustomView.
				Configuration configuration = new Configuration.Builder().setDuration(1000000).build();
				mCustomViewCrouton = new CustomViewCrouton(mBaseActivity);
				mBaseActivity.showCustomViewCrouton(mCustomViewCrouton, configuration, R.id.show_topic_loding_layout, null);

			} else {
				mBaseActivity.showCroutonMessage("搜索关键字不能为空!", Style.ALERT, Configuration.DEFAULT);
			}
			break;
		default:
			break;
		}
	}

	private void getTopicInformation() {
		// This URL must match the comparison in sendSuccessMessage for the reply to reach
		// fillTopicListAdapterData.
		mBaseActivity.mNetWorkRequest.get("/api/topic.json", getTopicRequestParams(), this);
	}

	private NetWorkRequestParams getTopicRequestParams() {
		return new NetWorkRequestParams("_page", String.valueOf(mLoadPage), "_count", "20");
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object response) {
		// Each reply, whether a page or a search result, hides the search loading view and stops
		// the refresh indicator.
		mBaseActivity.hideCustomView();
		mPullToRefreshListView.onRefreshComplete();
		if (!Optional.fromNullable(response).isPresent()) {
			// A null response undoes the pending next-page increment, so the same page is
			// requested again later.
			endLoadingMore(false);
			mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		} else {
			ResultCodeObject<Map<String, Object>> resultCodeObject = mBaseActivity.parsingMapObjectjson(response.toString());
			if (Optional.fromNullable(resultCodeObject).isPresent() && Optional.fromNullable(resultCodeObject.getResult()).isPresent()) {

				String json = GJsonManagement.getInstance().toJson(resultCodeObject.getResult().get("topics"));
				TypeToken<List<Topic>> tt = new TypeToken<List<Topic>>() {
				};

				List<Topic> listData = GJsonManagement.getInstance().fromJson(json, tt);
				// The error handler runs only when the list is missing and the status is also not
				// "0"; the list, possibly null, is still routed below.
				if (!Optional.fromNullable(listData).isPresent() && !resultCodeObject.getStatus().equals("0")) {
					mBaseActivity.abnormalInformationProcessing(response.toString(), "error_description");
				}
				// Search replies arrive at a different URL and replace the list without changing
				// the paging state.
				if (analyticalParameters.getUrl().equals("/api/topic.json")) {
					fillTopicListAdapterData(listData);
				} else if (analyticalParameters.getUrl().equals("/api/topic_search.json")) {
					refreshSearchTopicList(listData);
				}
			} else {
				endLoadingMore(false);
				mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
			}
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		mPullToRefreshListView.onRefreshComplete();
		// A failed next-page request rolls mLoadPage back so the next end-of-list event retries
		// that page.
		endLoadingMore(false);
		mBaseActivity.hideCustomView();
		mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void onLastItemVisible() {
		// Only requests another page if the last fill reported more data and no page is pending.
		if (mWhetherThereAreMore && !mIsLoadingMore) {
			mIsLoadingMore = true;
			mLoadPage++;
			getTopicInformation();
		}

		// Adds a single footer view the first time the end is reached, whether or not a new page
		// was requested.
		if (mPullToRefreshListView.getRefreshableView().getFooterViewsCount() <= 0) {
			CommunityHeadView footerView = new CommunityHeadView(mBaseActivity);
			mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Clearing the pending flag means the page 1 reply does not roll back mLoadPage in
		// endLoadingMore.
		mIsLoadingMore = false;
		mLoadPage = 1;
		getTopicInformation();
	}

	private void getTopicSearchInformation(String topic) {
		// A search always asks for page 1 with 20 results and sends the keyword as "key".
		NetWorkRequestParams params = new NetWorkRequestParams("_page", "1", "_count", "20", "key", topic);
		mBaseActivity.mNetWorkRequest.get("/api/topic_search.json", params, this);
	}

	private void fillTopicListAdapterData(List<Topic> listData) {
		// Runs before the list is filled. With page 2 pending, a parsed list keeps mLoadPage at 2,
		// while a null list resets it to 1 so page 2 is requested again.
		endLoadingMore(Optional.fromNullable(listData).isPresent());
		if (Optional.fromNullable(listData).isPresent()) {
			// Page 1 replaces the list and is passed to the database DAO. Later pages are
			// appended, and an empty page sets mWhetherThereAreMore false, which stops
			// onLastItemVisible from asking for more.
			mWhetherThereAreMore = mLoadPage == 1 ? true : false;
			if (mWhetherThereAreMore == true) {
				mCommunityTopicAdapter.setCommunityTopicDatas(listData);
				mPullToRefreshListView.onRefreshComplete();
				TopicDatabaseManagerDao databaseDao = new TopicDatabaseManagerDao(mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper());
				databaseDao.execute(listData);
			} else {
				mWhetherThereAreMore = listData.size() > 0 ? true : false;
				mCommunityTopicAdapter.setCommunityTopicMoreDatas(listData);
			}
			mCommunityTopicAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only acts while a next-page load is pending, so replies to refreshes and searches leave
	 * mLoadPage untouched.
	 */
	private void endLoadingMore(boolean loaded) {
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			if (!loaded) {
				mLoadPage--;
			}
		}
	}

	/**
	 * Replaces all rows with the search results.
	 */
	private void refreshSearchTopicList(List<Topic> listdata) {
		mCommunityTopicAdapter.setCommunityTopicDatas(listdata);
		mCommunityTopicAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads every stored topic; on SQLException it logs the message and returns null.
	 */
	private List<Topic> getTopicDatas() {
		List<Topic> topics = null;
		try {
			Dao<Topic, Integer> userDao = mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getTopicDao();
			topics = userDao.queryForAll();
		} catch (SQLException e) {
			Log.i(TAG, "GET 'Question' ERRER [+] = " + e.getLocalizedMessage());
		}
		return topics;
	}

}
