/*
 * Shows the user's notification settings as a list, one row per entry of a string-array resource.
 * onCreate binds an adapter that starts with no rows, then sends an asynchronous GET with this
 * activity as the callback. When the response arrives, sendSuccessMessage parses it into a
 * UserNoticeConfig. On status "0", getDynamicSettingText turns that config into one map per row
 * and hands the list to the adapter. An empty body or a network failure shows an alert crouton
 * instead.
 */
package com.valnerio.helpdesk.mobile.ui.dynamic;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.DynamicPushSettingsAdapter;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.UserNoticeConfig;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * @Title: DynamicPushSettingsActivity.java
 * @Package com.valnerio.helpdesk.mobile.ui.dynamic
 * @Description: 动态推送设置
 */
public class DynamicPushSettingsActivity extends BaseActivity 
    implements NetAsynHttpRequestCallBack{
	
	private ListView mDynamicPushSetingList;
	private DynamicPushSettingsAdapter mDynamicPushSettingsAdapter;
	
	/**
	 * Holds the last config received with status "0"; it stays null until such a response arrives.
	 */
	private UserNoticeConfig mUserNoticeConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_push_settings);
		mDynamicPushSetingList = (ListView) findViewById(R.id.dynamic_push_seting_list);
		// The adapter starts with null data and shares mNetWorkRequest; its rows are filled later
		// through updateDynamicPushSettingsAdapter, once the response below is parsed.
		mDynamicPushSettingsAdapter = new DynamicPushSettingsAdapter(DynamicPushSettingsActivity.this, null, mNetWorkRequest);
		mDynamicPushSetingList.setAdapter(mDynamicPushSettingsAdapter);
		// The GET returns at once; the result reaches this activity later through
		// sendSuccessMessage or sendFailureMessage.
		getUserNoticeConfigformation();
		setCenterTitle();
		showTitle(R.string.title_activity_dynamic_push_settings);
		replaceActionBarImage(R.drawable.back);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Finishing still falls through to the super call, so the base class also sees the
				// home item.
				finish();
			}
			break;
			default: {
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void getUserNoticeConfigformation(){
		mNetWorkRequest.get("/api/user_notice_config.json", this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);		
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
		// A null body shows the network error and leaves the list unchanged.
		if(!Optional.fromNullable(data).isPresent()){
			showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		}else{
			// The anonymous subclass keeps the generic ResultCodeObject<UserNoticeConfig> type
			// available at runtime for the JSON parser.
			TypeToken<ResultCodeObject<UserNoticeConfig>> typeToken = new TypeToken<ResultCodeObject<UserNoticeConfig>>(){};
			ResultCodeObject<UserNoticeConfig> mTmpResult = 
				GJsonManagement.getInstance().fromJson(data.toString(), typeToken);
			boolean result = Optional.fromNullable(mTmpResult).isPresent();
						
			// If the parse result is null or the status is anything but "0", nothing happens, so
			// the list keeps whatever rows it had.
			if(result){
				if(mTmpResult.getStatus().equals("0")){
					mUserNoticeConfig =  mTmpResult.getResult();
					/*获取是哪个点推送的状态*/
					mDynamicPushSettingsAdapter.updateDynamicPushSettingsAdapter(getDynamicSettingText(mUserNoticeConfig));
					mDynamicPushSettingsAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	


	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}
	
	
	/**
	 * Builds one LinkedHashMap per title in item_dynamic_push_list, so insertion order is kept:
	 * first title→instruction at the same index, then the in-station flag (except at index 3),
	 * then the email flag. The instruction array must be at least as long as the title array.
	 */
	public List<Map<String, Object>> getDynamicSettingText(UserNoticeConfig mUserNoticeConfig){
		List<Map<String, Object>> mDynamicSetting = new ArrayList<Map<String,Object>>();
		String[] mItemListTitle = getResources().getStringArray(R.array.item_dynamic_push_list);
		String[] mItemListData = getResources().getStringArray(R.array.item_dynamic_push_instructions);
		
		// Both flags carry over from one pass to the next. At index 3 only the email flag is
		// reassigned. At index 4 or above, neither is reassigned, so a fifth title would repeat
		// the account notice flag and the monthly email flag.
		boolean ticketReplyNotcie = true;
		boolean ticketReplyEmail = true;
		for(int i = 0; i < mItemListTitle.length; i++){
			LinkedHashMap<String, Object> mItemListMap = new LinkedHashMap<String, Object>();
			mItemListMap.put(mItemListTitle[i], mItemListData[i]);
			switch (i) {
				case 0:
					ticketReplyNotcie = mUserNoticeConfig.getTicketReplyNotcie();
					ticketReplyEmail = mUserNoticeConfig.getTicketReplyEmail();
					break;
				case 1:
					ticketReplyNotcie = mUserNoticeConfig.getHelpCenterNotice();
					ticketReplyEmail = mUserNoticeConfig.getHelpCenterEmail();
					break;
				case 2:
					ticketReplyNotcie = mUserNoticeConfig.getAccountNotice();
					ticketReplyEmail = mUserNoticeConfig.getAccountEmail();
					break;
				case 3:
					ticketReplyEmail = mUserNoticeConfig.getMonthlyEmail();
					break;			
				default:
					break;
			}
			// The row at index 3 gets no in-station entry, so its map holds two keys instead of
			// three.
			if(i != 3){
				mItemListMap.put(getResources().getString(R.string.dynamic_push_messages_within_station), ticketReplyNotcie);
			}
			mItemListMap.put(getResources().getString(R.string.dynamic_push_email_subscriptions), ticketReplyEmail);
			mDynamicSetting.add(mItemListMap);
		}
		return mDynamicSetting;
	}
	
}
