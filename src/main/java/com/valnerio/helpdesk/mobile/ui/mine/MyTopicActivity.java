/*
 * Shows a paged list of topics fetched from the my_topic endpoint, twenty per page, and opens a
 * topic's detail screen when a row is tapped. A pull-down refresh resets mLoadPage to 1, and
 * reaching the last row asks for the next page. Both go through getMyTopicInformation, and each
 * answer returns to sendSuccessMessage or sendFailureMessage. mLoadPage, mLoadingMore and the
 * more-pages flag are the shared state. The success path sets that flag in
 * fillTopicListAdapterData, and onLastItemVisible reads it before paging. The failure path steps
 * the page back so that a retry asks for the same page.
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
import com.valnerio.helpdesk.mobile.adapter.CommunityTopicAdapter;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Topic;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.community.CommunityLssueActivity;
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

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyTopicActivity extends BaseActivity implements AdapterView.OnItemClickListener,
									PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
									NetAsynHttpRequestCallBack  {
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private CommunityTopicAdapter mCommunityTopicAdapter;
	/**
	 * The page the next request asks for. It starts at 1, is raised by onLastItemVisible and is
	 * reset by onRefresh.
	 */
	private int mLoadPage = 1;
	/** True while a next-page request awaits its answer. */
	private boolean mLoadingMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_topic);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.mine_topic_list);
		
		// The adapter starts with no data, and rows appear only after the first answer is handed
		// to fillTopicListAdapterData.
		mCommunityTopicAdapter = new CommunityTopicAdapter(this, null, mNetWorkRequest, false);
		
		mPullToRefreshListView.getRefreshableView().setAdapter(mCommunityTopicAdapter);
		
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		
		// The first page is requested at once while mLoadPage is still 1, so the first answer
		// replaces the adapter's data.
		getMyTopicInformation();
		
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
	
	private void getMyTopicInformation(){
		mNetWorkRequest.get("/api/my_topic.json", getMyTopicRequestParams(), this);
	}
	
	//加载列表
	private NetWorkRequestParams getMyTopicRequestParams(){
		// The page size is fixed at 20 and the page number follows mLoadPage; for example, after
		// two next-page loads this sends _page=3 and _count=20.
		return new NetWorkRequestParams(
				"_page", String.valueOf(mLoadPage), 
				"_count", "20");
	}
	
	
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, 
				this, url);
	}
	
	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Both callbacks clear mLoadingMore and stop the refresh spinner, so a failed page does
		// not block later paging.
		mLoadingMore = false;
		mPullToRefreshListView.onRefreshComplete();
		// The failed page is given back: if page 3 fails, mLoadPage returns to 2 and the next
		// last-row event asks for 3 again. Page 1 is never lowered below 1.
		if (mLoadPage > 1) {
			mLoadPage--;
		}
		
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		mLoadingMore = false;
		if(Optional.fromNullable(data).isPresent()){
			ResultCodeObject<Map<String, Object>> parsingMapObjectjson = parsingMapObjectjson(data.toString());
			
			if(Optional.fromNullable(parsingMapObjectjson).isPresent()){
				if(Optional.fromNullable(parsingMapObjectjson.getResult()).isPresent()){
					
					// The topics entry arrives as a generic map value, so it is written back to
					// JSON and read again with a TypeToken to get typed Topic objects.
					String topicDatasJsonValue = GJsonManagement.getInstance().toJson(parsingMapObjectjson.getResult().get("topics"));
					TypeToken<List<Topic>> topicList = new TypeToken<List<Topic>>(){};
					
					List<Topic> main_TopicDatas = GJsonManagement.getInstance().fromJson(topicDatasJsonValue, topicList);
					boolean test_main_TopicDatas = Optional.fromNullable(main_TopicDatas).isPresent();
					
					// A server error is shown only when no topic list came back and the status is
					// not "0". fillTopicListAdapterData still runs afterwards, but it ignores a
					// null list.
					if (!test_main_TopicDatas && !parsingMapObjectjson.getStatus().equals("0")) {
						abnormalInformationProcessing(data.toString(), "error_description");
					}
					
					fillTopicListAdapterData(main_TopicDatas);
					mPullToRefreshListView.onRefreshComplete();
					
					return;
				}
			}
		}
		// Reached when the body, its parsed object or its result is null; the list keeps its rows
		// and a network error is shown.
		mPullToRefreshListView.onRefreshComplete();
		
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		
	}

	@Override
	public void onLastItemVisible() {
		
		// The next page is requested only while the last result allows it and no next page is
		// pending. The loading footer is added regardless, but never more than once.
		if (mWhetherThereAreMore && !mLoadingMore) {
			mLoadingMore = true;
			mLoadPage++;
			getMyTopicInformation();
		}
		
		if (mPullToRefreshListView.getRefreshableView().getFooterViewsCount() <= 0) {
			mPullToRefreshListView.getRefreshableView().addFooterView(new FooterViewLoadingView(this));
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// Going back to the first page makes the answer replace every row rather than append to
		// them.
		mLoadPage = 1;
		getMyTopicInformation();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one below the list position, so position 1 opens the adapter's
		// first topic.
		Topic mTopic = (Topic)mCommunityTopicAdapter.getItem(position - 1);
		
		startActivity(new Intent(this, CommunityLssueActivity.class)
				 .putExtra("communityTopic", mTopic));
		
	}
	
	private void fillTopicListAdapterData(List<Topic> main_TopicDatas){
		
		// A null list leaves both the rows and the more-pages flag unchanged.
		if (Optional.fromNullable(main_TopicDatas).isPresent()) {
			
			// On page 1 the flag is forced true and the rows are replaced. On later pages it
			// becomes true only if that page had rows, so an empty page 4 stops further next-page
			// requests until a refresh.
			mWhetherThereAreMore = (mLoadPage == 1) ? true : false;
			
			if (mWhetherThereAreMore) {
				mCommunityTopicAdapter.setCommunityTopicDatas(main_TopicDatas);
				mPullToRefreshListView.onRefreshComplete();
			}else{
				mWhetherThereAreMore = main_TopicDatas.size() > 0 ? true : false;
				mCommunityTopicAdapter.setCommunityTopicMoreDatas(main_TopicDatas);
			}
			
			mCommunityTopicAdapter.notifyDataSetChanged();
		}
		
	}
	
}
