/*
 * Lists the active workflow templates that are open to the current user and returns the one tapped
 * to the caller. onCreateView registers the click listener and requests the template endpoint with
 * a filter built from a stored preference. sendSuccessMessage parses "workflowTemplates" into an
 * adapter on the list. A tap puts the template in the host activity's intent under
 * DispatchWorkActivity's assigned-to key, then finishes the activity with result 0.
 */
package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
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

public class WorkFlowFragment extends CustomFragment implements AdapterView.OnItemClickListener, NetAsynHttpRequestCallBack {
	private ListView mListViewContent;
	/**
	 * Sent as _page; nothing here changes it.
	 */
	private int mLoadPage = 1;
	/**
	 * Stays null until a successful template response arrives.
	 */
	private WorkFlowSelectAdapter mWorkFlowSelectAdapter;
	
	@Override
	protected int getLayoutById() {
		return R.layout.fragment_work_flow;
	}

	@Override
	protected void doWhileVisible() {

	}

	@Override
	protected void doWhileHide() {

	}

	@Override
	protected void onCreateView(View parent,Bundle savedInstanceState) {
		mListViewContent = (ListView)parent.findViewById(R.id.listview_content_work_flow);
		mListViewContent.setOnItemClickListener(this);
		getWorkflowInformation();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home press does nothing here beyond passing to the superclass.
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = mBaseActivity.getIntent();
		// This list has no header, so the tapped position is used directly as the data index.
		mWorkFlowSelectAdapter.setSelectIndex(position);
		WorkFlowTemplate wft = mWorkFlowSelectAdapter.getDataSelected();
		data.putExtra(DispatchWorkActivity.DISPATCHWORK_ASSIGNED_TO_KEY, wft);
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
		if (Optional.fromNullable(data).isPresent()) {
			ResultCodeObject<Map<String, Object>> result = mBaseActivity.parsingMapObjectjson(data.toString());
			// A null body or a null parse result is ignored silently, while a status other than
			// "0" goes to the error handler.
			if (Optional.fromNullable(result).isPresent()) {
				boolean resultPresent = Optional.fromNullable(result).isPresent();
				if (resultPresent && result.getStatus().equals("0")) {
					// The untyped "workflowTemplates" value is serialized back to JSON and then
					// parsed with a TypeToken into a typed list.
					String workFlowJson = GJsonManagement.getInstance().toJson(
							result.getResult().get("workflowTemplates"));
					TypeToken<List<WorkFlowTemplate>> typeToken = new TypeToken<List<WorkFlowTemplate>>() {
					};
					List<WorkFlowTemplate> workFlowResult = GJsonManagement.getInstance().fromJson(
							workFlowJson, typeToken);
					mWorkFlowSelectAdapter = new WorkFlowSelectAdapter(getActivity(), workFlowResult);
					mListViewContent.setAdapter(mWorkFlowSelectAdapter);
				} else
					mBaseActivity.abnormalInformationProcessing(data.toString(),"error_description");
			}
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
		mBaseActivity.showCroutonMessage(R.string.network_errer,
				Style.ALERT, Configuration.DEFAULT);
	}

	@SuppressWarnings("unchecked")
	private void getWorkflowInformation() {
		mBaseActivity.mNetWorkRequest.get("/api/workflow_template.json", getWorkflowRequestParams(),
				(NetAsynHttpRequestCallBack) this);
	}

	private NetWorkRequestParams getWorkflowRequestParams() {
		// The "user_type" preference, which defaults to an empty string, is used as the engineer
		// id in the filter.
		String engineerId = (String) SharedPreferencesUtils.getParam(mBaseActivity, "user_type", "");
		String filter = getWorkflowFilter(engineerId);
		// Asks for page mLoadPage with up to 50 templates.
		return new NetWorkRequestParams("_page",
				String.valueOf(mLoadPage), "_count", "50","_filter",filter);
	}

	/**
	 * Matches active templates whose engineer.id equals the given id or is null. The id is
	 * concatenated without quotes, so an id of 42 produces {'$eq':{'engineer.id':42}} in the
	 * middle of the filter.
	 */
	public static String getWorkflowFilter(Object engineerId) {
		return "{'$and':[{'$eq':{'active':true}},{'$or':["
				+ "{'$eq':{'engineer.id':"+engineerId+"}},"
				+ "{'$is_null':'engineer.id'}]}]}";
	}
}
