/*
 * Screen for choosing who a work order is dispatched to. It first loads service desks into the
 * list, with a blank entry at index 0 for the workflow path. Typing in the search box replaces the
 * list with engineer search results, and clearing the box restores the desk list. Tapping an
 * engineer returns it directly, while tapping a desk opens a child screen for result, and whatever
 * that screen returns is forwarded along with the selected desk. Both endpoints share one success
 * callback that routes by URL, and isDeskOrEngineer records which adapter the list currently
 * holds.
 */
package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.GroupSelectAdapter;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.ClearEditText;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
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

public class DispatchWorkActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher, NetAsynHttpRequestCallBack {
	private ClearEditText mClearEditText;
	private ListView mListView;
	private int mLoadPage = 1;
	private GroupSelectAdapter mGroupSelectAdapter;
	private CustomServiceSelectAdapter mCustomServiceSelectAdapter;
	private List<ServiceDesk> mServiceDeskResult;
	/**
	 * True while engineer search results are shown and false while desks are shown, so onItemClick
	 * reads items from the matching adapter.
	 */
	private boolean isDeskOrEngineer = false;
	/**
	 * The desk tapped last, which onActivityResult adds to the forwarded result.
	 */
	private ServiceDesk mSelectdDesk;
	/*客服查询只处理最新一次的结果*/
	private final LatestRequestCallBack mEngineerRequests = new LatestRequestCallBack(this);
	public static final String DISPATCHWORK_ASSIGNED_TO_KEY = "DISPATCHWORKACTIVITY";
	public static final String DISPATCHWORK_DESK_TO_KEY = "DISPATCHWORK_DESK_TO_KEY";
	public static final int DISPATCHWORK_ASSIGNED_TO = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_work);
		setCenterTitle();
		showTitle("处理人(分派工单)");
		initDispatchWorkView();
		replaceActionBarImage(R.drawable.back);
		getUserGroupInformation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked
			hideClearEditSoftInput();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initDispatchWorkView() {
		mClearEditText = (ClearEditText) findViewById(R.id.dispatch_search_edit);
		mListView = (ListView) findViewById(R.id.dispatch_search_list);
		mListView.setOnItemClickListener(this);
		mClearEditText.addTextChangedListener(this);
	}

	@SuppressWarnings("unchecked")
	private void getUserGroupInformation() {
		// Asks for one page of up to 500 service desks.
		NetWorkRequestParams params = new NetWorkRequestParams("_page",
				String.valueOf(mLoadPage), "_count", "500");
		mNetWorkRequest.get("/api/service_desk.json", params,
				(NetAsynHttpRequestCallBack) this);
	}

	@SuppressWarnings("unchecked")
	private void getEngineerInformation(String key) {
		// Searches engineers by the typed key, limited to valid users and up to 500 rows.
		NetWorkRequestParams params = new NetWorkRequestParams("_page",
				String.valueOf(mLoadPage), "_count", "500", "key",key,"_filter","{'$eq':{'user.valid':true}}");
		mNetWorkRequest.get("/api/engineer.json", params, mEngineerRequests.next());
	}

	/**
	 * 以分派工单进入选中处理人后返回值
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An engineer row returns both the engineer and its default desk, so the caller gets a
		// desk without opening a second screen.
		if (isDeskOrEngineer) {
			Engineer engineer = (Engineer) mCustomServiceSelectAdapter
					.getItem(position);
			Intent data = this.getIntent();
			data.putExtra(DISPATCHWORK_ASSIGNED_TO_KEY, engineer);
			data.putExtra(DISPATCHWORK_DESK_TO_KEY, engineer.getDefaultServiceDesk());
			setResult(0, data);
			this.finish();
		} else {
			mSelectdDesk = (ServiceDesk) mGroupSelectAdapter
					.getItem(position);
			// An empty name marks the placeholder that parsingServiceDeskData puts at index 0,
			// which leads to the workflow picker; any named desk opens its engineer list.
			if (Strings.isNullOrEmpty(mSelectdDesk.getName())) {
				//进入流程
				Intent intent = new Intent(this, DispatchWorkFlowActivity.class);
				startActivityForResult(intent, 0);
			} else {
				//进入客服
				Intent intent = new Intent(this, CustomServiceActivity.class);
				intent.putExtra(CustomServiceFragment.CUSTOM_SERVICE_FRAGMENT_DATA, mSelectdDesk);
				startActivityForResult(intent, 0);
			}
		}
	}
	
	/**
	 * Any non-null result from a child screen is passed on to this activity's caller with
	 * mSelectdDesk added, and this screen then closes. A null intent leaves the screen open.
	 * requestCode and resultCode are not checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if ( Optional.fromNullable(data).isPresent()){
			data.putExtra(DISPATCHWORK_DESK_TO_KEY, mSelectdDesk);
			setResult(0, data);
			this.finish();
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{

	}

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Empty text brings back the cached desk list without a request; any other text sends a
		// new search on each change.
		if(Strings.isNullOrEmpty(s.toString()))
		{
			isDeskOrEngineer = false;
			bindingListViewAdapter();
		}
		else{
			getEngineerInformation(s.toString());
		}
	}
	
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,this,url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		showCroutonMessage(R.string.network_errer,
				Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		if (Optional.fromNullable(data).isPresent()) {
			// Chooses the parser by request path, since both requests report to this one callback.
			if(analyticalParameters.getUrl().equals("/api/service_desk.json"))
				parsingServiceDeskData(data);
			else if(analyticalParameters.getUrl().equals("/api/engineer.json"))
				 parsingEngineerData(data);
		}
	}
	
	private void parsingServiceDeskData(Object data)
	{
		ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
		if (!Optional.fromNullable(result).isPresent() || !result.getStatus().equals("0")) {
			abnormalInformationProcessing(data.toString(),"error_description");
			return;
		}
		String serviceDeskJson = GJsonManagement.getInstance().toJson(
				result.getResult().get("serviceDesks"));
		TypeToken<List<ServiceDesk>> typeToken = new TypeToken<List<ServiceDesk>>() {};
		mServiceDeskResult = GJsonManagement.getInstance().fromJson(
				serviceDeskJson, typeToken);
		//替换默认的服务台名称
		for(int i=0;i<mServiceDeskResult.size();i++)
		{
			ServiceDesk sd = mServiceDeskResult.get(i);
			if(sd.getName().equals("DEFAULT_SERVICE_DESK_NAME"))
			{
				sd.setName("默认服务台");
				mServiceDeskResult.set(i, sd);
				break;
			}
		}
		// This placeholder at index 0 is the workflow entry that onItemClick recognizes by its
		// empty name.
		mServiceDeskResult.add(0, new ServiceDesk());
		boolean resultPresent = Optional.fromNullable(result).isPresent();
		if (resultPresent && result.getStatus().equals("0")) {
			bindingListViewAdapter();
		} else
			abnormalInformationProcessing(data.toString(),"error_description");
	}
	
	private void parsingEngineerData(Object data)
	{
		ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
		if (!Optional.fromNullable(result).isPresent() || !result.getStatus().equals("0")) {
			abnormalInformationProcessing(data.toString(),"error_description");
			return;
		}
		String engineerJson = GJsonManagement.getInstance().toJson(
				result.getResult().get("engineers"));
		TypeToken<List<Engineer>> typeToken = new TypeToken<List<Engineer>>() {};
		List<Engineer> engineerResult = GJsonManagement.getInstance().fromJson(
				engineerJson, typeToken);
		boolean resultPresent = Optional.fromNullable(result).isPresent();
		if (resultPresent && result.getStatus().equals("0")) {
			// A response that arrives after the box has been cleared is dropped, so the desk list
			// stays visible.
			if (Strings.isNullOrEmpty(mClearEditText.getText().toString()))
				return;
			mCustomServiceSelectAdapter = new CustomServiceSelectAdapter(this, engineerResult);
			mListView.setAdapter(mCustomServiceSelectAdapter);
			// The flag is set together with the adapter so that later taps cast the item to
			// Engineer.
			isDeskOrEngineer = true;
		} else
			abnormalInformationProcessing(data.toString(),"error_description");
	}

	/**
	 * Rebuilds the desk adapter from mServiceDeskResult; it is called after the desk load and
	 * whenever the search box is cleared.
	 */
	public void bindingListViewAdapter() {
		mGroupSelectAdapter = new GroupSelectAdapter(this, mServiceDeskResult);
		mListView.setAdapter(mGroupSelectAdapter);
	}
	
	/**
	 * 隐藏输入框中的虚拟键盘
	 */
	private void hideClearEditSoftInput() {
		// Input is disabled and the cursor hidden before the keyboard is dismissed.
		mClearEditText.setInputType(InputType.TYPE_NULL);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mClearEditText.setCursorVisible(false);
		imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0); 
	}

	
}
