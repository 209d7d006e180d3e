/*
 * Shows the engineers of one service desk, passed in the host activity's intent, below a header
 * row that stands for the desk itself, and returns the tapped choice to the caller. onCreateView
 * reads the desk, builds the header and sends a GET for engineers with this fragment as the
 * callback. sendSuccessMessage turns the "engineers" list into a CustomServiceSelectAdapter on the
 * list. mServiceDesk must be set before the title, header or request parameters are built, since
 * all of them read it.
 */
package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CustomServiceFragment extends CustomFragment implements AdapterView.OnItemClickListener, NetAsynHttpRequestCallBack{
	// 传参常量
	public static final String CUSTOM_SERVICE_FRAGMENT_DATA = "CUSTOM_SERVICE_DATA";
	/**
	 * Read once in onCreateView; the title, header row and request filter all use it, and it is
	 * attached to the chosen engineer as its default desk.
	 */
	private ServiceDesk mServiceDesk;
	private ListView mListViewContent;
	/**
	 * Stays null until a successful engineer response arrives.
	 */
	private CustomServiceSelectAdapter mCustomServiceSelectAdapter;
	/**
	 * Sent as _page; nothing here changes it, so only the first page is requested.
	 */
	private int mLoadPage = 1;
	private TextView mCustomServiceNameText;
	/**
	 * 获取布局ID
	 */
	@Override
	protected int getLayoutById()
	{
		return R.layout.fragment_custom_service;
	}

	/**
	 * 创建View
	 */
	@Override
	protected void onCreateView(View parent,Bundle savedInstanceState)
	{
		// Must run first, because every later step in this method reads mServiceDesk.
		mServiceDesk = (ServiceDesk)getActivity().getIntent().getSerializableExtra(CUSTOM_SERVICE_FRAGMENT_DATA);
		mCustomServiceNameText = (TextView)parent.findViewById(R.id.custom_service_name);
		mCustomServiceNameText.setText(getDeskServceName()+"/");
		mListViewContent = (ListView)parent.findViewById(R.id.listview_content_custom_service);
		mListViewContent.setOnItemClickListener(this);
		// The header is added before any adapter is set, so it takes list position 0 and engineer
		// rows start at position 1.
		initListViewHeaderView();
		getEngineerInformation();
	}
	
	/**
	 * Uses the raw desk name unless ValidateUtility maps it to a resource id greater than zero, in
	 * which case that localized string is used instead.
	 */
	private String getDeskServceName()
	{
		String servceName = mServiceDesk.getName();
		int id = ValidateUtility.getTicketDealingTitle(servceName);
		if(id>0)
			servceName = getActivity().getResources().getString(id);
		return servceName;
	}
	
	@Override
	protected void doWhileVisible() {

	}

	@Override
	protected void doWhileHide() {

	}
	
	/**
	 * Position 0 is the header, so the desk itself is returned; any other position maps to
	 * engineer index position-1. For example, tapping position 3 selects engineer 2, which gets
	 * this desk as its default desk before it is returned.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		Intent data = mBaseActivity.getIntent();
		if(position==0)
			data.putExtra(DispatchWorkActivity.DISPATCHWORK_ASSIGNED_TO_KEY, mServiceDesk);
		else{
			mCustomServiceSelectAdapter.setSelectIndex(position-1);
			Engineer engineer = mCustomServiceSelectAdapter.getDataSelected();
			engineer.setDefaultServiceDesk(mServiceDesk);
			data.putExtra(DispatchWorkActivity.DISPATCHWORK_ASSIGNED_TO_KEY, engineer);
		}
		// The result uses the activity's own intent and result code 0;
		// DispatchWorkActivity.onActivityResult only checks that the intent is non-null.
		mBaseActivity.setResult(0, data);
		mBaseActivity.hideSoftInputView();
		mBaseActivity.finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,mBaseActivity,url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters,
			Header[] headers, Object data) {
		// A null body is ignored. Status "0" means success, and any other result is passed to the
		// error handler with the raw body and the "error_description" key.
		if (Optional.fromNullable(data).isPresent()) {
			ResultCodeObject<Map<String, Object>> result = mBaseActivity.parsingMapObjectjson(data.toString());
			boolean resultPresent = Optional.fromNullable(result).isPresent();
			if (resultPresent && result.getStatus().equals("0")) {
				// The untyped "engineers" value is serialized back to JSON and then parsed with a
				// TypeToken to get a typed List<Engineer>.
				String engineerJson = GJsonManagement.getInstance().toJson(
						result.getResult().get("engineers"));
				TypeToken<List<Engineer>> typeToken = new TypeToken<List<Engineer>>() {
				};
				List<Engineer> engineerResult = GJsonManagement.getInstance().fromJson(
						engineerJson, typeToken);
				mCustomServiceSelectAdapter = new CustomServiceSelectAdapter(getActivity(), engineerResult);
				mListViewContent.setAdapter(mCustomServiceSelectAdapter);
			} else
				mBaseActivity.abnormalInformationProcessing(data.toString(),"error_description");
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		mBaseActivity.showCroutonMessage(R.string.network_errer,
				Style.ALERT, Configuration.DEFAULT);
	}

	@SuppressWarnings("unchecked")
	private void getEngineerInformation() {
		mBaseActivity.mNetWorkRequest.get("/api/engineer.json", getUserSearchRequestParams(),
				(NetAsynHttpRequestCallBack) this);
	}
	
	/**
	 * Asks for page mLoadPage with up to 500 rows, limited to this desk's engineers whose user is
	 * valid.
	 */
	private NetWorkRequestParams getUserSearchRequestParams() {
		return new NetWorkRequestParams("_page",
				String.valueOf(mLoadPage), "_count", "500", "serviceDeskId",mServiceDesk.getId(),"_filter","{'$eq':{'user.valid':true}}");
	}
	
	private void initListViewHeaderView()
	{
		// Reuses the group row layout on a white background with its right-hand image hidden, and
		// labels it with the desk name.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_group_select, null);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		ImageView groupImage = (ImageView)view.findViewById(R.id.group_image_right);
		groupImage.setVisibility(View.GONE);
		TextView groupText = (TextView)view.findViewById(R.id.textview_name_item_group);
		groupText.setText(getDeskServceName());
		mListViewContent.addHeaderView(view);
	}
}
