/*
 * Lets the user write an answer to a community question and post it. The question arrives as a
 * serializable intent extra, is drawn in a header view above the text box, and is attached to the
 * new Answer. The submit menu item checks the text, serializes the answer to JSON and posts it.
 * The activity is its own network callback: it closes itself on result code "0" and otherwise
 * shows an error while keeping the typed text.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Answer;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.CommunityDetailedHeadView;
import com.google.common.base.Strings;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.apache.http.Header;

/**
 * 问题回答 或则回复
 * 
 *
 */
public class CommunityAnswerOrCommentsActivity extends BaseActivity implements NetAsynHttpRequestCallBack{
	
	private EditText mEditText;
	
	private LinearLayout mHeadViewLayout;
	
	private Question mQuestion;
	
	private CommunityDetailedHeadView mCommunityDetailedHeadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_community_answer);
		
		this.mHeadViewLayout = (LinearLayout)findViewById(R.id.answer_comments_layout);
		
		this.mEditText = (EditText)findViewById(R.id.answer_comments_edit);
		
		// Read under the key "question"; the same object fills the header here and becomes the
		// answer's question on submit.
		mQuestion = (Question)getIntent().getSerializableExtra("question");
		
		mCommunityDetailedHeadView = new CommunityDetailedHeadView(this);
		
		mCommunityDetailedHeadView.setHeadContent(this.mQuestion);
		
		mHeadViewLayout.addView(mCommunityDetailedHeadView);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the submit item whose id is handled in onOptionsItemSelected.
		getSupportMenuInflater().inflate(R.menu.menu_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen without sending; the submit item starts the check and
		// the post.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.nenu_submit_id:
				this.collectAnswerAttributeValues();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 收集回复信息
	 */
	private void collectAnswerAttributeValues(){
		// Strings.isNullOrEmpty rejects only empty text, so a body of spaces passes and is sent.
		String body = mEditText.getText().toString();
		if(Strings.isNullOrEmpty(body)){
			this.showCroutonMessage("请先填写回答!", Style.INFO, Configuration.DEFAULT);
			return ;
		}
		Answer answer = new Answer();
		answer.setBody(body);
		answer.setQuestion(mQuestion);
		this.submitAnswer(answer);
	}
	
	/**
	 * 提交回答信息
	 * @param answer
	 */
	private void submitAnswer(Answer answer){
        // The whole Answer, with its nested Question, goes out as one JSON string under the
        // parameter name "answer".
        NetWorkRequestParams requestParams = new NetWorkRequestParams("answer",GJsonManagement.getInstance().toJson(answer,false));
        requestParams.setUseExistingJsonStreamer(true);
        // The reply comes back through sendSuccessMessage or sendFailureMessage on this activity.
        this.mNetWorkRequest.post("/api/answer.json", requestParams, this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
				this, url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] header, byte[] str,
			Throwable error) {
		// Nothing is cleared on failure, so the user can press submit again with the same text.
		this.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters netWorkAnalyticalParameters,
			Header[] header, Object responseBody) {
		// The result code is read from the raw response text before the branch below.
		String resultCode = this.parsingResultCodeStatus(responseBody.toString());
		// Only result code "0" closes the screen. Any other code leaves it open with the text kept
		// and shows the server's error.
		if("0".equals(resultCode)){
			finish();
		}else{
			this.abnormalInformationProcessing(responseBody.toString(), "error_description");
		}
	}
}
