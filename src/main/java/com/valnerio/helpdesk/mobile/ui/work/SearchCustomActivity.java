/*
 * Runs a screen where typing a keyword searches tags on the server and tapping a result tag adds
 * it to a second, selected-tags layout. Every text change calls getTagSearchInformation, which
 * sends a GET to /api/tag_search.json through a fresh callback taken from mSearchRequests. A reply
 * comes back to sendSuccessMessage or sendFailureMessage. A good reply is turned into a Tags list
 * and handed to addTagView, which rebuilds the results layout. Each result view reports taps to
 * OnTagItemClick, which adds a copy to mFlowLayoutSelected; tapping that copy removes it again.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.FlowLayout;
import com.valnerio.helpdesk.mobile.weight.TagItem;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.LatestRequestCallBack;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 自定义标签 tag ;
 * 
 */
public class SearchCustomActivity extends BaseActivity
		implements View.OnClickListener, TextWatcher, NetAsynHttpRequestCallBack, TagItem.OnTagItemClickListener {
	
	private EditText mSearchCustomText; // 搜索自定义文本
	private Button mSearchCustomButton; // 搜索自定义文本的确定按钮
	private FlowLayout mFlowLayout; // 标签流式布局
	private FlowLayout mFlowLayoutSelected; // 选中标签布局
	/**
	 * Wraps this activity as the reply handler; each search asks it for a new per-request callback
	 * through next().
	 */
	private final LatestRequestCallBack mSearchRequests = new LatestRequestCallBack(this); // 只处理最新一次搜索的回复
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_custom);
		// Views are looked up only after setContentView, since findViewById searches the layout
		// that was just set.
		mSearchCustomText = (EditText) findViewById(R.id.edittext_search_custom);
		mSearchCustomText.addTextChangedListener(this);
		mSearchCustomButton = (Button) findViewById(R.id.button_search_custom);
		mSearchCustomButton.setOnClickListener(this);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_work_button);
		mFlowLayoutSelected = (FlowLayout) findViewById(R.id.flowlayout_work_selected);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The confirm button only closes the activity; no result is set here before finish().
		case R.id.button_search_custom:
			finish();
			break;
		default:

			break;
		}

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit sends a new search with the full current text, including an empty string once
		// the box is cleared. Replies can arrive out of order; only the newest search's reply fills
		// the list.
		getTagSearchInformation(s.toString());
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * 获取搜索标签信息
	 * 
	 * @param searchKey
	 *            搜索关键字
	 */
	private void getTagSearchInformation(String searchKey) {
		// For example, typing "a" then "ab" sends two requests with key "a" and then key "ab".
		mNetWorkRequest.get("/api/tag_search.json",
				getTagSearchRequestParams(searchKey), mSearchRequests.next());
	}
	
	/**
	 * 获取搜索标签的请求参数
	 * 
	 * @param searchKey
	 *            搜索关键字
	 * @return NetWorkRequestParams 网络请求参数
	 */
	private NetWorkRequestParams getTagSearchRequestParams(String searchKey) {
		// Sends _count as 500 and key as the raw search text, untrimmed, so spaces and an empty
		// box are sent as typed.
		return new NetWorkRequestParams("_count", "500", "key", searchKey);
	}
	
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(
			String url) {
		// Builds the parse settings for the given url with the default resolution policy and this
		// activity as context.
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters netWorkAnalyticalParameters,
			Header[] headers, Object merchantInformationCallBackParam) {
		// A null reply body is dropped silently: the results stay as they are and no message is
		// shown.
		if (Optional
				.fromNullable(merchantInformationCallBackParam)
				.isPresent()) {
			ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(merchantInformationCallBackParam
					.toString());

			// Only status "0" counts as success; a null parse result or any other status goes to
			// the error branch.
			if (Optional.fromNullable(result).isPresent()
					&& result.getStatus().equals("0")) {
				// The "tags" entry is still a generic map/list value, so it is written back to
				// JSON and then read again with a TypeToken to get typed Tags objects.
				String JsonResult = GJsonManagement.getInstance().toJson(
						result.getResult().get("tags"));
				TypeToken<List<Tags>> typeToken = new TypeToken<List<Tags>>() {
				};

				List<Tags> tagResult = GJsonManagement.getInstance().fromJson(
						JsonResult, typeToken);
				addTagView(tagResult);
			} else {
				// Passes the raw body, and error_description as the field to read, to the shared
				// error handler.
				abnormalInformationProcessing(
						merchantInformationCallBackParam.toString(),
						"error_description");
			}
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Any transport failure shows an alert crouton and leaves the current results on screen.
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);
	}
	
	/**
	 * 添加标签视图
	 * 
	 * @param tags
	 *            标签列表
	 */
	public void addTagView(List<Tags> tags) {
		// Clearing first makes each reply replace the results instead of adding to them; an empty
		// list leaves the layout blank, and tags must be non-null.
		mFlowLayout.removeAllViews();
		for (Tags tagData : tags) {
			// Passing this as the listener sends taps on every result view to OnTagItemClick
			// below.
			mFlowLayout.addView(new TagItem(this, tagData, this));
		}
	}
	@Override
	public void OnTagItemClick(View v, Tags tags) {
		// Each tap adds a new view, so tapping the same result twice shows that tag twice in the
		// selected layout.
		mFlowLayoutSelected.addView(new TagItem(this, tags, new TagItem.OnTagItemClickListener() {
			@Override
			public void OnTagItemClick(View v, Tags tags) {
				// Removes only the tapped copy; the matching result view in mFlowLayout is left as
				// it is.
				mFlowLayoutSelected.removeView(v);
			}
		}));
	}
 }
