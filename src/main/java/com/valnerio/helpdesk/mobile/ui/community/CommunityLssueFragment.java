/*
 * Shows a paged, pull-to-refresh list of community questions: either all questions, or those of
 * one topic passed in the activity's intent. With no topic, a search and ask header is added, and
 * questions cached in the local database fill the list before the first page arrives. Page
 * requests, search requests and their replies all run through this fragment as the network
 * callback, and replies are routed by URL. Page 1 replaces the list and refreshes the cache, while
 * later pages append. mLoadPage and mLoadingMore track which page is in flight, so a failed
 * load-more can be rolled back.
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
import com.valnerio.helpdesk.mobile.adapter.CommunityLessueAdapter;
import com.valnerio.helpdesk.mobile.db.dao.QuestionDatabaseManagerDao;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.Topic;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CommunityHeadView;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.valnerio.helpdesk.mobile.weight.FooterViewLoadingView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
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

public class CommunityLssueFragment extends CustomFragment                    
												   	   implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,NetAsynHttpRequestCallBack{
	
	private static final String TAG = "CommunityLssueFragment";
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private CommunityLessueAdapter mCommunityLessueAdapter;
	
	/**
	 * Page number sent as _page; onRefresh resets it to 1 and each load-more raises it by one.
	 */
	private int mLoadPage = 1;
	
	/** Whether a next-page request is pending */
	private boolean mLoadingMore;
	
	/** Loading footer shown while more pages remain */
	private FooterViewLoadingView mFooterLoadingView;
	
	private CommunityHeadView mCommunityHeadView;
	
	/**
	 * Number of list rows before the first adapter item: 1 for the pull-to-refresh header, and 2
	 * once the search header view is added.
	 */
	private int mListIndexDifference = 1;
	
	private Topic mTopic;

	@Override
	protected int getLayoutById() {
		return R.layout.community_lssue_fragment;
	}

	@Override
	protected void onCreateView(View view, Bundle savedInstanceState) {
		
		this.mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.community_lssue_list);
		
		// A null topic means the general question list; a topic switches requests to that topic's
		// URL and leaves out the search header.
		this.mTopic = (Topic)this.getActivity().getIntent().getSerializableExtra("communityTopic");
		
		List<Question> localQuestionDatas = null;
		
		if(!Optional.fromNullable(mTopic).isPresent()){
			mCommunityHeadView = new CommunityHeadView(mBaseActivity);
			
			this.mPullToRefreshListView.getRefreshableView().addHeaderView(mCommunityHeadView);
			
			this.mCommunityHeadView.bindSearchButtonEvent(this);
			
			this.mCommunityHeadView.bindingQuestionButtonEvent(this);
			
			this.mListIndexDifference = 2;
			
			// Cached questions are shown only in the general list, and stay null if the database
			// read fails.
			localQuestionDatas = this.getQuestionDatas();
		}
		
		// With a topic, the adapter starts with null data until page 1 arrives.
		this.mCommunityLessueAdapter = new CommunityLessueAdapter(this.mBaseActivity,
																  localQuestionDatas,
																  mBaseActivity.mNetWorkRequest,
																  true);
		
		this.mPullToRefreshListView.getRefreshableView().setAdapter(mCommunityLessueAdapter);
		
		this.mPullToRefreshListView.setOnItemClickListener(this);
		
		this.mPullToRefreshListView.setOnRefreshListener(this);
		
		this.mPullToRefreshListView.setOnLastItemVisibleListener(this);
		
		this.mPullToRefreshListView.setRefreshing(false);
		
		// Shows the refreshing state; the pull-to-refresh library does not call onRefresh here, so
		// page 1 is requested by hand.
		this.mPullToRefreshListView.setRefreshing();
		this.onRefresh(this.mPullToRefreshListView);
	}

	@Override
	protected void doWhileVisible() {
	}

	@Override
	protected void doWhileHide() {
		// Stops the refresh indicator when the fragment is hidden; the check covers a call made
		// before onCreateView has set the list.
		if(Optional.fromNullable(this.mPullToRefreshListView).isPresent()){
			this.mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		
		// Clicks on header rows, or on footer rows past the data, are ignored. Example: with the
		// search header, position 2 opens adapter item 0, while positions 0 and 1 do nothing.
		if (position < this.mListIndexDifference || position - this.mListIndexDifference >= this.mCommunityLessueAdapter.getCount()) {
			return;
		}
		Question question = (Question)this.mCommunityLessueAdapter.getItem(position - this.mListIndexDifference);
		this.startActivity(new Intent(this.mBaseActivity,CommunityQuestionDetailedActivity.class).putExtra("question", question));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.community_search_button:
				
				String key  = this.mCommunityHeadView.getInputeBoxEditText().getText().toString();
				
				// Empty text stops the search with an alert, and no request is sent.
				if(Strings.isNullOrEmpty(key)){
					this.mBaseActivity.showCroutonMessage("搜索关键字不能为空!", Style.ALERT, Configuration.DEFAULT);
					return;
				}
				
				this.getQuestionSearchInformation(this.mCommunityHeadView.getInputeBoxEditText().getText().toString());
				
				// The very long duration keeps the loading crouton up until a reply calls
				// hideCustomView.
				Configuration croutonConfiguration = new Configuration.Builder().setDuration(1000000).build();
				this.mBaseActivity.showCustomViewCrouton(new CustomViewCrouton(mBaseActivity), croutonConfiguration,R.id.show_lssue_loding_layout, null);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 获取问题信息
	 */
	private void getQuestionInformation(){
		// Both branches send the same page parameters; only the path differs, with {topicId}
		// filled from the topic's id.
		if(!Optional.fromNullable(this.mTopic).isPresent()){
			mBaseActivity.mNetWorkRequest.get("/api/question.json", this.getQuestionRequestParams(), this);
		}else{
			Map<String, Object> rums = ImmutableMap.of("topicId", this.mTopic.getId().toString());
			mBaseActivity.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(rums, "/api/topic/{topicId}/question.json"), this.getQuestionRequestParams(), this);
		}
	}
	
	/**
	 * 分页参数
	 * @return
	 */
	private NetWorkRequestParams getQuestionRequestParams(){
		// Each page holds at most 20 questions.
		return new NetWorkRequestParams("_page",String.valueOf(this.mLoadPage),"_count","20");
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
				   this.mBaseActivity, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
								   NetWorkAnalyticalParameters netWorkAnalyticalParameters,
								   Header[] header, Object responseBody) {
		
		// Hides the search loading view whatever the reply turns out to be.
		this.mBaseActivity.hideCustomView();
		
		// The flag is copied before it is cleared, so the error branch below knows whether to undo
		// the page increment.
		boolean wasLoadingMore = this.mLoadingMore;
		this.mLoadingMore = false;
		if(!Optional.fromNullable(responseBody).isPresent()){
			this.mPullToRefreshListView.onRefreshComplete();
			this.mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		}else{
			String resultCode = this.mBaseActivity.parsingResultCodeStatus(responseBody.toString());
			
			String listObject = this.mBaseActivity.parsingResultObjectjson(responseBody.toString(), "questions"); 
			
			TypeToken<List<Question>> typeToken = new TypeToken<List<Question>>(){};
			
			List<Question> questionDatas = GJsonManagement.getInstance().fromJson(listObject, typeToken);
			
			boolean resultPresent = Optional.fromNullable(questionDatas).isPresent();
			
			// The error branch runs only when no question list was parsed and the result code is
			// not "0". A "0" code with no list still reaches the routing below with null data.
			if(!(resultPresent || (resultCode.equals("0")))){
				if (wasLoadingMore) {
					// Undoes the increment from onLastItemVisible, so the next scroll asks for the
					// same page again. Example: a failed load of page 3 leaves mLoadPage at 2.
					this.mLoadPage--;
				}
				this.mPullToRefreshListView.onRefreshComplete();
				this.mBaseActivity.abnormalInformationProcessing(responseBody.toString(),"error_description");
				return ;
			}
			
			// Responses are routed by URL: the question list (all, or a topic's
			// /api/topic/{topicId}/question.json) and the search.
			if(netWorkAnalyticalParameters.getUrl().endsWith("/question.json")){
				this.fillproblemListAdapterData(questionDatas);
			}else if(netWorkAnalyticalParameters.getUrl().equals("/api/question_search.json")){
				this.refreshSearchQuestionList(questionDatas);
			}
			this.mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] header,
			byte[] responseBody, Throwable error) {
		// Same rollback as in sendSuccessMessage, so a failed load-more is retried on the next
		// scroll.
		if (this.mLoadingMore) {
			this.mLoadPage--;
		}
		this.mLoadingMore = false;
		this.mPullToRefreshListView.onRefreshComplete();
		this.mPullToRefreshListView.setRefreshing(false);
		
		this.mBaseActivity.hideCustomView();
		
		this.mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void onLastItemVisible() {
		// mLoadingMore stops repeated last-item events from sending a second request while one is
		// still waiting for its reply.
		if(mWhetherThereAreMore && !this.mLoadingMore){
			this.mLoadingMore = true;
			mLoadPage++; 
			this.getQuestionInformation();
		}
		
		// This adds the loading footer once, while more pages remain. A footer count above one
		// means it is already present.
		if(mWhetherThereAreMore && this.mPullToRefreshListView.getRefreshableView().getFooterViewsCount() <= 1){
			this.mFooterLoadingView = new FooterViewLoadingView(mBaseActivity);
			this.mPullToRefreshListView.getRefreshableView().addFooterView(this.mFooterLoadingView);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshview) {
		// The pull header label shows when this refresh was requested, as an abbreviated date and
		// time.
		String label = DateUtils.formatDateTime(this.getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A refresh always restarts at page 1 and clears any load-more state.
		this.mLoadPage = 1;
		this.mLoadingMore = false;
		this.getQuestionInformation();
	}
	
	/**
	 * 获取问题信息
	 */
	private void getQuestionSearchInformation(String key){
		// A search always asks for page 1 with 15 results and leaves mLoadPage unchanged.
		NetWorkRequestParams requestParams = new NetWorkRequestParams("_page",
																	   "1",
																	   "_count","15","key",key);
		this.mBaseActivity.mNetWorkRequest.get("/api/question_search.json", requestParams, this);
	}

	/**
	 * 填充问题数据
	 * @param questionDatas
	 */
	private void fillproblemListAdapterData(List<Question> questionDatas){
		// Page 1 always assumes more pages may follow; later pages keep paging only while they
		// return at least one question. Example: page 4 returning an empty list sets the flag
		// false and removes the footer.
		this.mWhetherThereAreMore = (this.mLoadPage == 1);
		if(this.mWhetherThereAreMore){
			this.mCommunityLessueAdapter.setCommunityLessuDatas(questionDatas);
			// Page 1 results are written to the local database, which getQuestionDatas reads as
			// the cache the next time the view is created.
			QuestionDatabaseManagerDao questionDao = new QuestionDatabaseManagerDao(this.mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper());
			questionDao.execute(questionDatas);
		}else{
			this.mWhetherThereAreMore = questionDatas != null && questionDatas.size() > 0;
			if(questionDatas != null){
				this.mCommunityLessueAdapter.setCommunityLessuMoreDatas(questionDatas);
			}
		}
		// Nulling the field after removal means each footer added is removed only once.
		if(!this.mWhetherThereAreMore && this.mFooterLoadingView != null){
			this.mPullToRefreshListView.getRefreshableView().removeFooterView(this.mFooterLoadingView);
			this.mFooterLoadingView = null;
		}
		this.mCommunityLessueAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 刷新搜索的社区问题
	 */
	private void refreshSearchQuestionList(List<Question> questionDatas){
		// Search results replace the whole list and, unlike page 1, are not written to the
		// database.
		this.mCommunityLessueAdapter.setCommunityLessuDatas(questionDatas);
		this.mCommunityLessueAdapter.notifyDataSetChanged();
		
		this.mPullToRefreshListView.onRefreshComplete();
	}
	
	/**
	 * 获取本地数据库中的问题数据
	 * @return
	 */
	private List<Question> getQuestionDatas(){
		// Stays null when the query throws SQLException; the error is only logged.
		List<Question> localQuestionDatas = null;
		try {
			Dao<Question, Integer>  discussDao = this.mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getQuestionDao();
			localQuestionDatas =  discussDao.queryForAll();
		} catch (SQLException e) {
			Log.i(TAG, "get viewTickDao errer [+]"+e.getLocalizedMessage());
		}
		return localQuestionDatas;
	}
}
