/*
 * Collects a feedback title and body, checks that both are filled in, and sends them to the
 * feedback endpoint with a PUT request. The two fields are packed into one JSON string, carried as
 * the single parameter named feedback. The network layer calls back into sendSuccessMessage or
 * sendFailureMessage. On a "0" status a done message is shown, and the screen closes only once
 * that message leaves the screen.
 */
package com.valnerio.helpdesk.mobile.ui.mine.seting;

import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class FeedbackActivity extends BaseActivity implements
									NetAsynHttpRequestCallBack  {

	
	private EditText mFeedbackTitle;
	private EditText mFeedbackContent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mFeedbackTitle = (EditText)findViewById(R.id.feedback_title);
		mFeedbackContent = (EditText)findViewById(R.id.feedback_content);
		setCenterTitle();
		showTitle(R.string.text_feedback);
		replaceActionBarImage(R.drawable.back);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the submit item that onOptionsItemSelected handles.
		getSupportMenuInflater().inflate(R.menu.menu_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
		        	finish();
				break;
			case R.id.nenu_submit_id:
				//获取用户反馈提交过来的数据
				String title = mFeedbackTitle.getText().toString();
				String cotnent = mFeedbackContent.getText().toString();
				//判断用户数据输入是否完整
				if (Strings.isNullOrEmpty(title) || Strings.isNullOrEmpty(cotnent)) {
					showCroutonMessage(R.string.feddback_title_cotent_text, 
							Style.ALERT, Configuration.DEFAULT);
					// Returning early skips both the request and the default handling.
					return false;
				}
				//用户数据输入完整提交到服务器
				requestUserData(title, cotnent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	private void requestUserData(String title, String cotnent){
		// The map gives the JSON object two keys, title and content.
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("content", cotnent);
		/**
		 * 创建请求参数
		 */
		NetWorkRequestParams requestParams = new NetWorkRequestParams("feedback", 
				GJsonManagement.getInstance().toJson(map, false));
		requestParams.setUseExistingJsonStreamer(true);
		mNetWorkRequest.put("/api/feedback.json", requestParams, this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, 
							this, url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// The typed text stays in place, so the user can submit again.
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		// Success shows the done message and then closes. A non-"0" status shows the server's error
		// and a null body shows nothing; both leave the screen open with the input kept.
		if(Optional.fromNullable(data).isPresent()){
			ResultCodeObject<Map<String, Object>> parsingMapObjectjson = parsingMapObjectjson(data.toString());
			
			if(Optional.fromNullable(parsingMapObjectjson).isPresent()
					&& parsingMapObjectjson.getStatus().equals("0")
												){
				
				prompt();
				return;
			}else{
				// Also reached when the body cannot be parsed into a result object.
				abnormalInformationProcessing(data.toString(), "error_description");
			}
		}
		
	}

	private void prompt(){
		showCroutonMessage(R.string.feddback_title_cotent_text_done, 
				Style.INFO, Configuration.DEFAULT, new LifecycleCallback(){

					@Override
					public void onDisplayed() {
					}

					@Override
					public void onRemoved() {
						// Closing waits for onRemoved so that the done message is shown in full
						// first.
						finish();
					}});
	}
	
}
