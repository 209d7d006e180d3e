/*
 * Hosts the main screen: a three-tab FragmentTabHost whose indicators come from the parallel
 * mImageViews and mTextViews arrays. onCreate builds the tabs and registers a connectivity
 * receiver whose connectionChange callback shows or hides an offline banner. It also starts the
 * push manager and fires GETs for the upload token and the notification count. onStart requests
 * permissions again every time the activity becomes visible. Every response returns to
 * sendSuccessMessage, which branches on the request URL. The token is saved, permissions go to
 * shared preferences and the application object, and a positive count toggles the badge on the
 * second tab.
 */
package com.valnerio.helpdesk.mobile.ui.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.dynamic.DynamicFragment;
import com.valnerio.helpdesk.mobile.ui.mine.MineFragment;
import com.valnerio.helpdesk.mobile.ui.receiver.ConnectionChangeReceiver;
import com.valnerio.helpdesk.mobile.ui.workorder.EngineersWorkFragment;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.weight.FragmentTabHost;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.readystatesoftware.viewbadger.BadgeView;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity
 * 类描述：主界面。
 */
public class EweiHelpDeskMainActivity extends BaseActivity
	implements TabHost.OnTabChangeListener,NetAsynHttpRequestCallBack, 
	ConnectionChangeReceiver.ConnectionChangeListener{
	
	private final String TABID_COMMUNITY = "Community";
	private final String TABID_CUSTOMEREVENT = "CustomerEvent";
	/**
	 * The tab ids double as the keys onTabChanged compares to choose the action bar title and
	 * display mode.
	 */
	private final String TABID_ENGINEERS = "Engineers";
	private final String TABID_DYNAMIC = "Dynamic";
	private final String TABID_MINE = "Mine";

	/*tab显示图标*/
	private int[] mImageViews = new int[]{R.drawable.tab_ticket_btn, R.drawable.tab_dynamic_btn, R.drawable.tab_mine_btn};
	/*tab显示文字*/
	private int[] mTextViews = new int[]{R.string.ewei_main_work_order, R.string.ewei_main_work_news, R.string.ewei_main_work_my};
	/**
	 * This must be set before initEngineerMainActivityControl runs, because getTabItemView
	 * inflates with it.
	 */
	private LayoutInflater mLayoutInflater;
	private FragmentTabHost mFragmentTabHost;
	/*没网络的提示层*/
	private LinearLayout mNetwokErrerLayout;
	/*消息视角*/
	private BadgeView mBadgeView;
	/**
	 * Each getTabItemView call overwrites this, so after setup it holds the last tab's container;
	 * the badge keeps its own reference to the index-1 container.
	 */
	private LinearLayout mTabBadgeView;
	/*网络状态广播对象*/
	private ConnectionChangeReceiver mConnectionChangeReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engineer_main);
		setCenterTitle();
		mLayoutInflater = LayoutInflater.from(this);
		mNetwokErrerLayout = (LinearLayout) findViewById(R.id.netwok_errer_layout);
		// The tab host must be set up before initEngineerMainActivityControl adds tabs to it.
		initEngineerMainActivityView();
		initEngineerMainActivityControl();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		mConnectionChangeReceiver = new ConnectionChangeReceiver(this);
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(mConnectionChangeReceiver, mIntentFilter);
		getEweiHelpApplication().getBaiduPushManager().initWithApiKey(EweiHelpDeskMainActivity.this);
		getQiniuConfigParameters();
		getNotifyCount();
		checkUpdate(EweiHelpDeskMainActivity.this, false);
	}
	
	@Override
	protected void onStart() {
		// Runs before super.onStart on every start, so permissions are refreshed whenever the user
		// returns to this screen.
		getUserPermissionsConfig();
		super.onStart();
	}
	
	/**
	 * 
	 * 方法描述：初始化界面视图
	 */
	private void initEngineerMainActivityView(){
		mFragmentTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		mFragmentTabHost.setup(EweiHelpDeskMainActivity.this, getSupportFragmentManager(), R.id.realtabcontent);
		mFragmentTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * 
	 * 方法描述：初始化界面控制
	 */
	private void initEngineerMainActivityControl(){
		// The order of addTab calls fixes each tab's index into mImageViews and mTextViews; index
		// 1 is the tab that gets the badge.
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(TABID_ENGINEERS).setIndicator(getTabItemView(0)), EngineersWorkFragment.class, null);
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(TABID_DYNAMIC).setIndicator(getTabItemView(1)), DynamicFragment.class, null);
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(TABID_MINE).setIndicator(getTabItemView(2)), MineFragment.class, null);
		mFragmentTabHost.getTabWidget().setDividerDrawable(R.drawable.selector_tab_background);
		// The loop bound is mTextViews.length (3), which matches the three tabs added, so adding a
		// tab means extending both arrays as well.
		for(int i = 0; i < mTextViews.length; i++){
			mFragmentTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}
	}
	
	/**
	 * 
	 * 方法描述：获取tab显示视图
	 * @param indicator 索引
	 * @return View Tab布局
	 */
	private View getTabItemView(int indicator){
		View mView = mLayoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView mImageView = (ImageView)mView.findViewById(R.id.imageview);
		mImageView.setImageResource(mImageViews[indicator]);
		mTabBadgeView = (LinearLayout)mView.findViewById(R.id.tab_badge_view);
		// Only index 1 gets a BadgeView; its text is a single space at size 6, so no number is
		// shown.
		if(indicator == 1){
			mBadgeView = new BadgeView(EweiHelpDeskMainActivity.this,mTabBadgeView);
			mBadgeView.setTag("tag"+indicator);
			mBadgeView.setText(" ");
			mBadgeView.setTextSize(6);
		}
		
		TextView mTextView = (TextView)mView.findViewById(R.id.textview);
		mTextView.setText(mTextViews[indicator]);
		return mView;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// The Community branch leaves the title empty and switches the bar to its custom view.
		String mTitle = "";
		if(TABID_COMMUNITY.equals(tabId)){
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}else if(TABID_CUSTOMEREVENT.equals(tabId)){
			mTitle = "工单";
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}else if(TABID_ENGINEERS.equals(tabId)){
			mTitle = "工单";
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}else if(TABID_DYNAMIC.equals(tabId)){
			mTitle = "动态";
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			// Opening this tab hides the badge; mBadgeView exists because getTabItemView(1) ran
			// during setup.
			mBadgeView.hide();
		}else if(TABID_MINE.equals(tabId)){
			mTitle = "个人中心";
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
		showTitle(mTitle);
	}
	

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {  
		boolean mBookmark;
		// Only the first, non-repeated back press is handled. It launches the home screen with
		// NEW_TASK and returns true, so this activity is not finished.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { 
			Intent mHomeIntent = new Intent (Intent.ACTION_MAIN);
			mHomeIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			mHomeIntent.addCategory (Intent.CATEGORY_HOME);
			startActivity (mHomeIntent);
			mBookmark = true;
		} else {
			mBookmark = super.onKeyDown (keyCode, event);
		}
		return mBookmark;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mConnectionChangeReceiver);
		super.onDestroy();
	}
	
	
	/*访问网络的方法set和get*/
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url){
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);	
	}
	
	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error){
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data){
		// Responses are routed by exact URL string, so each path here must match the one passed to
		// mNetWorkRequest.get.
		if(analyticalParameters.getUrl().equals("/api/qiniu_token.json")){
			ResultCodeObject<Map<String, String>> mTmpResult = parsingMapjson(data.toString());
			if(mTmpResult != null && mTmpResult.getResult() != null){
				String mQiniuToken = mTmpResult.getResult().get("qiniu_token");
				saveQiniuToken(mQiniuToken);
			}
		}else if(analyticalParameters.getUrl().equals("/api/permission.json")){
			// The permissions field is extracted as a raw JSON string, persisted as-is, then
			// parsed into a list.
			String mPremission = parsingResultObjectjson(data.toString(), "permissions");
			SharedPreferencesUtils.setParam(EweiHelpDeskMainActivity.this, "permissions", mPremission);
			parsingPermissions(mPremission);
		}else if(analyticalParameters.getUrl().equals("/api/notify_log_count.json")){
			ResultCodeObject<Map<String, String>> mTmpResult = parsingMapjson(data.toString());
			boolean result = Optional.fromNullable(mTmpResult.getResult()).isPresent();
						
			if(result){
				if(mTmpResult.getStatus().equals("0")){
					String mCount = mTmpResult.getResult().get("count");
					// Example: a count of "3" toggles the badge's visibility and "0" leaves it
					// alone; a non-numeric count makes Integer.parseInt throw.
					if(mCount != null && Integer.parseInt(mCount) > 0){
						mBadgeView.toggle();
					}
			}
		  }
		}
	}
	
	/***
	 * 
	 * 方法描述：解析权限。
	 * @param pPermissionsJson 权限
	 */
	private void parsingPermissions(String pPermissionsJson){
		TypeToken<List<String>> typeToken = new TypeToken<List<String>>(){};
		List<String> mPermissionsConfigFormationList = 
			GJsonManagement.getInstance().fromJson(pPermissionsJson, typeToken);
		boolean result = Optional.fromNullable(mPermissionsConfigFormationList).isPresent();
					
		// A null parse result leaves the application's permissions as they were.
		if(result){
			getEweiHelpApplication().setUserPermissions(mPermissionsConfigFormationList);
		}
	}
	
	/**
	 * 
	 * 方法描述：获取七牛云端数据。
	 */
	public void getQiniuConfigParameters(){
		mNetWorkRequest.get("/api/qiniu_token.json", this);
	}
	
	/**
	 * 
	 * 方法描述：获取用户权限。
	 */
	private void getUserPermissionsConfig(){
		mNetWorkRequest.get("/api/permission.json", this);
	}
	/**
	 * 
	 * 方法描述：获取消息的数量的提示
	 * 
	 */
	private void getNotifyCount(){
		mNetWorkRequest.get("/api/notify_log_count.json", this);
	}

	
	/*广播网络连接信息*/
	@Override
	public void connectionChange(int result) {
		// Codes 0 and 1 hide the offline banner, code 2 shows it, and any other value leaves it
		// unchanged.
		switch (result) {
		case 0:
			mNetwokErrerLayout.setVisibility(View.GONE);
			break;
		case 1:
			mNetwokErrerLayout.setVisibility(View.GONE);
			break;
		case 2:
			mNetwokErrerLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
