/*
 * Shows all comments on one answer to a community question. The question and answer arrive as
 * intent extras and feed a list header, and the comments fill the adapter below it. onCreate sends
 * the first paged GET, and pull-to-refresh sends it again with the page reset to 1. The network
 * layer calls back into sendSuccessMessage or sendFailureMessage, which parse the reply, fill the
 * adapter and end the refresh indicator on every path. The third toolbar label follows the
 * question's subscribed flag.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CommunityAnswerCommentAdapter;
import com.valnerio.helpdesk.mobile.entity.Answer;
import com.valnerio.helpdesk.mobile.entity.AnswerComment;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CommunityAnswerCommentHeadView;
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

/**
 * 类名: CommunityAnswerCommentActivity 
 * @description: 回复所有列表
 */
public class CommunityAnswerCommentActivity extends BaseActivity implements 
            AdapterView.OnItemClickListener,ToolBarView.ToolBarOnClickListener,
			PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
			NetAsynHttpRequestCallBack{
	
	private static final String TAG="CommunityAnswerCommentActivity";

	private CommunityAnswerCommentHeadView mCommunityAnswerCommentHeadView;
	
    private PullToRefreshListView mPullToRefreshListView;

	private CommunityAnswerCommentAdapter mCommunityAnswerCommentAdapter;
	
	private Question mQuestion;
	
	private Answer mAnswer;
	
	private ToolBarView mToolBarView;
    
	/**
	 * Page number sent as _page. A value of 1 marks a first or refreshed load, and
	 * fillCommentListAdapterData then replaces the list instead of appending to it.
	 */
	private int mLoadPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_answer_comment); 
		// Both extras are read without a null check. The answer's getCommentCount, the question's
		// getSubscribed and the answer's getId all run during onCreate, so a missing extra ends in
		// a NullPointerException.
		mQuestion=(Question) getIntent().getSerializableExtra("question");
		mAnswer=(Answer) getIntent().getSerializableExtra("answer");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.community_answer_comment_list);//列表
		this.mCommunityAnswerCommentHeadView=new CommunityAnswerCommentHeadView(this);
		this.mCommunityAnswerCommentHeadView.setCommunityAnswerCommentHeadViewDatas(getImageFetcher(), mQuestion, mAnswer);
		// The header is added before setAdapter; older Android versions throw if a header is added
		// after an adapter is set.
		mPullToRefreshListView.getRefreshableView().addHeaderView(this.mCommunityAnswerCommentHeadView);
		// The adapter starts with no data; the first successful page fills it.
		this.mCommunityAnswerCommentAdapter=new CommunityAnswerCommentAdapter(this, getImageFetcher(), null);
		mPullToRefreshListView.getRefreshableView().setAdapter(mCommunityAnswerCommentAdapter);
		mToolBarView=(ToolBarView) findViewById(R.id.community_answer_toolbar);
		this.mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.startLayoutAnimation();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The count comes from the answer passed in, so the title reads, for example, 共12条评论
		// before any comment loads.
		getSupportActionBar().setTitle("共"+this.mAnswer.getCommentCount()+"条评论");
		this.initQuestionSubcribed();
		this.getAnswerCommentInformation();
	}
	
	private void initQuestionSubcribed(){
		mToolBarView.setToolBarOneCompoundDrawables(R.drawable.com_answer, "评论");
		mToolBarView.setToolBarTwoCompoundDrawables(R.drawable.share_icon, "分享");
		// A null subscribed value counts as not followed and shows 关注; only an explicit true shows
		// 取消关注.
		if(this.mQuestion.getSubscribed()!=null&&this.mQuestion.getSubscribed()){	
			mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.attention_icon,"取消关注");
		}else{		
	    	mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.attention_icon,"关注");
		}
		mToolBarView.setmToolBarOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
        case android.R.id.home:
			// Home-as-up closes the screen, and the call still goes on to the superclass handler.
			finish();
			break;
		}	
		return super.onOptionsItemSelected(item);
    }
	
	private void getAnswerCommentInformation(){
		// ImmutableMap.of rejects null values, and toString needs a non-null id, so the answer
		// must carry an id. That id fills the {answerId} placeholder in the path.
		Map<String,Object> tokens=ImmutableMap.of("answerId", this.mAnswer.getId().toString());
		mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, "/api/answer/{answerId}/comment.json"),
				this.getAnswerCommentRequestParams(), this);
	}
	
	private NetWorkRequestParams getAnswerCommentRequestParams(){
		// Asks for 20 comments per page, so the first load sends _page=1 and _count=20.
		return new NetWorkRequestParams(
				"_page",String.valueOf(mLoadPage),
				"_count", "20");
	}
	
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		// Returns default-resolution parameters bound to this activity and the requested URL.
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
				CommunityAnswerCommentActivity.this,url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,NetWorkAnalyticalParameters analyticalParameters,
			Header[] headers, Object data) {
		// Each early exit below stops the refresh indicator and shows the network alert, so a bad
		// reply never leaves the list spinning.
		if(!Optional.fromNullable(data).isPresent()){
			this.mPullToRefreshListView.onRefreshComplete();
			this.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
			return;
		}
		ResultCodeObject<Map<String,Object>> result=this.parsingMapObjectjson(data.toString());
		if(!Optional.fromNullable(result).isPresent()){this.mPullToRefreshListView.onRefreshComplete(); this.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT); return;}
		if(!Optional.fromNullable(result.getResult()).isPresent()){this.mPullToRefreshListView.onRefreshComplete(); this.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);return;}
		// The answers value sits untyped inside a Map. It is written back to JSON and read again
		// through a TypeToken, which keeps the List<AnswerComment> element type that erasure would
		// lose.
		String resultJson=GJsonManagement.getInstance().toJson(result.getResult().get("answers"));
		TypeToken<List<AnswerComment>> typeToken = new TypeToken<List<AnswerComment>>(){ };
		List<AnswerComment> aComments=GJsonManagement.getInstance().fromJson(resultJson, typeToken);
		boolean resultPresent=Optional.fromNullable(aComments).isPresent();
		// Comments are shown only when the list parsed and the status equals "0"; equals is called
		// on the status, so it must not be null. Any other status passes the raw reply to
		// abnormalInformationProcessing with the error_description key.
		if(resultPresent&&result.getStatus().equals("0")){
			this.fillCommentListAdapterData(aComments);
		}else{
			this.abnormalInformationProcessing(data.toString(), "error_description");
		}
		this.mPullToRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// A transport failure gets the same alert as an empty reply, with no retry; the indicator
		// is stopped first.
		this.mPullToRefreshListView.onRefreshComplete();
		this.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}
	
	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the pull header with the current date and time in abbreviated form.
		String label =  DateUtils.formatDateTime(this,
				  System.currentTimeMillis(),
				  DateUtils.FORMAT_SHOW_TIME
				          | DateUtils.FORMAT_SHOW_DATE
				          | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes the reply replace the whole list.
		this.mLoadPage=1;
		this.getAnswerCommentInformation();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	private void fillCommentListAdapterData(List<AnswerComment> comments){
		// mWhetherThereAreMore is inherited from the base class. Page 1 sets it true and replaces
		// the data. A later page appends its comments and sets the flag false only when that page
		// is empty; for example, page 3 with 0 comments gives false.
		mWhetherThereAreMore=this.mLoadPage==1?true:false;
		if(mWhetherThereAreMore){
			this.mCommunityAnswerCommentAdapter.setCommunityAnswerCommentDatas(comments);
			this.mPullToRefreshListView.onRefreshComplete();
		}else{
			mWhetherThereAreMore=comments.size()<=0?false:true;
			this.mCommunityAnswerCommentAdapter.setCommunityAnswerCommentMoreDatas(comments);			
		}
		// Called after either branch, so the list redraws with the replaced or appended rows.
		mCommunityAnswerCommentAdapter.notifyDataSetChanged();
	}

	@Override
	public void toolBarOneButtonClick(View v) {
	}

	@Override
	public void toolBarTwoButtonClick(View v) {
		
	}

	@Override
	public void toolBarThreeButtonClick(View v) {
	}

	@Override
	public void toolBarFourButtonClick(View v) {
		
	}

}
