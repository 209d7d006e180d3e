/*
 * Shows a single pick list, chosen by the SELECTTYPE int extra, and returns the tapped item to the
 * caller. The four kinds are priority, state, ticket type and ticket template. Priority and state
 * rows are built locally. Type and template rows are fetched over HTTP, routed by request URL in
 * sendSuccessMessage, and given a placeholder first row. The previous choice arrives as a
 * Serializable under OLD_SELECTTYPE_VALUE, and its stored index preselects a row. A tap stamps the
 * row position onto the selected item, returns it under SELECTTYPE_VALUE with RESULT_OK and
 * finishes. mNowKind is set once in onCreate and drives every switch.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.PriorityData;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.StateData;
import com.valnerio.helpdesk.mobile.entity.TicketTemplate;
import com.valnerio.helpdesk.mobile.entity.TicketType;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class WorkSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, NetAsynHttpRequestCallBack {

	/**
	 * Kind codes the caller passes as the SELECTTYPE extra; each switch in this class branches on
	 * them.
	 */
	public static final int SELECTSTATE = 5;
	public static final int SELECTKIND = 6;
	public static final int SELECTPRIORITY = 8;
	public static final int SELECTWORKMOULD = 10;
	public static final String SELECTTYPE = "SELECTTYPE";
	public static final String SELECTTYPE_VALUE = "SELECTTYPE_VALUE";
	public static final String OLD_SELECTTYPE_VALUE = "OLD_VALUE";
	/**
	 * Never changed here, so only page 1 is ever requested.
	 */
	private int mLoadPage = 1;

	private WorkOrderTypeAdapter mWorkOrderTypeAdapter;
	private PriorityAdapter mPriorityAdapter;
	private StateAdapter mStateAdapter;
	private WorkMouldAdapter mWorkMouldAdapter;
	private ListView mListViewContent;
	/**
	 * Stays -1 when the extra is missing, so every switch takes its default branch: an empty
	 * title, no adapter, and a tap only finishes.
	 */
	private int mNowKind = -1; // 当前页面做的操作
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_select);
		setCenterTitle();
		mListViewContent = (ListView) findViewById(R.id.listview_work_select);
		mListViewContent.setOnItemClickListener(this);
		replaceActionBarImage(R.drawable.back);
		// Must be read before initWorkSelectView, which switches on it.
		mNowKind = getIntent().getIntExtra(SELECTTYPE, -1);
		initWorkSelectView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing here skips setResult, so the caller gets Android's default RESULT_CANCELED
			// and no value.
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}
	/**
	 * 初始化选中信息
	 */
	private void initWorkSelectView() {
		String title = "";
		switch (mNowKind) {
		case SELECTPRIORITY:
			title = "选择优先级";
			// The caller must pass a PriorityData here, or null, or the cast throws.
			PriorityData oldPriorityData = (PriorityData) getIntent()
					.getExtras().getSerializable(OLD_SELECTTYPE_VALUE);
			initSelectPriority(oldPriorityData);
			break;
		case SELECTKIND:
			title = "选择类型";
			// The title is shown at once, while the list stays empty until the asynchronous
			// response is parsed.
			getTicketTypeInformation();
			break;
		case SELECTWORKMOULD:
			title = "选择工单模板";
			getTicketTemplateInformation();
			break;
		case SELECTSTATE:
			title = "选择状态";
			StateData oldStatData = (StateData) getIntent().getExtras()
					.getSerializable(OLD_SELECTTYPE_VALUE);
			initEventStatus(oldStatData);
			break;

		default:
			break;
		}
		showTitle(title);
	}

	/**
	 * 初始化选择优先级
	 */
	private void initSelectPriority(PriorityData oldPriorityData) {
		ArrayList<PriorityData> priorityDatas = new ArrayList<PriorityData>();
		// Builds P1 to P5 with index 1 to 5, but that index is overwritten on return with the row
		// position, so a tapped P3 comes back with index 2.
		for (int i = 1; i < 6; i++) {
			PriorityData priorityData = new PriorityData();
			priorityData.setName("P" + i);
			priorityData.setIndex(i);
			priorityDatas.add(priorityData);
		}
		mPriorityAdapter = new PriorityAdapter(this, priorityDatas);
		mListViewContent.setAdapter(mPriorityAdapter);
		if (Optional.fromNullable(oldPriorityData).isPresent()) {
			mPriorityAdapter.setSelectIndex(oldPriorityData.getIndex());
		} else {
			// Passes -1 instead of the 0 used by the other lists, so no priority row is selected
			// by default.
			mPriorityAdapter.setSelectIndex(-1);
		}
	}

	/**
	 * 初始化事件状态
	 */
	private void initEventStatus(StateData oldStatData) {
		ArrayList<StateData> stateDatas = new ArrayList<StateData>();
		// Three states in fixed order; their index is only set in setResultData, as row positions
		// 0 to 2.
		StateData stateData = new StateData();
		stateData.setName("新建");
		stateDatas.add(stateData);
		StateData stateData1 = new StateData();
		stateData1.setName("处理完毕");
		stateDatas.add(stateData1);
		StateData stateData2 = new StateData();
		stateData2.setName("暂停");
		stateDatas.add(stateData2);
		mStateAdapter = new StateAdapter(this, stateDatas);
		mListViewContent.setAdapter(mStateAdapter);
		if (Optional.fromNullable(oldStatData).isPresent()) {
			mStateAdapter.setSelectIndex(oldStatData.getIndex());
		} else {
			// Without a previous state, the first state is preselected.
			mStateAdapter.setSelectIndex(0);
		}
	}

	/**
	 * 开始跳转
	 */
	private void setResultData() {
		switch (mNowKind) {
		
		case SELECTPRIORITY:
			// Writing the selected position onto the returned item lets the next opening pass it
			// back through OLD_SELECTTYPE_VALUE and reselect the same row.
			mPriorityAdapter.getDataSelected().setIndex(
					mPriorityAdapter.getSelectIndex());
			setResult(RESULT_OK, getIntent().putExtra(SELECTTYPE_VALUE,
					mPriorityAdapter.getDataSelected()));
			break;
		case SELECTKIND:
			mWorkOrderTypeAdapter.getDataSelected().setIndex(mWorkOrderTypeAdapter.getSelectIndex());
			setResult(RESULT_OK, getIntent().putExtra(SELECTTYPE_VALUE,
					mWorkOrderTypeAdapter.getDataSelected()));
			break;
		case SELECTWORKMOULD:
			// When no template response has built the adapter, this returns without a result and
			// without finishing.
			if(Optional.fromNullable(mWorkMouldAdapter).isPresent()){
				mWorkMouldAdapter.getDataSelected().setIndex(mWorkMouldAdapter.getSelectIndex());
				setResult(RESULT_OK, getIntent().putExtra(SELECTTYPE_VALUE,
						mWorkMouldAdapter.getDataSelected()));
			}else{
				return;
			}
			break;
		case SELECTSTATE:
			mStateAdapter.getDataSelected().setIndex(
					mStateAdapter.getSelectIndex());
			setResult(RESULT_OK, getIntent().putExtra(SELECTTYPE_VALUE,
					mStateAdapter.getDataSelected()));
			break;

		default:
			break;
		}
		// Reached for every kind except the missing template adapter, so the screen closes right
		// after the result is set.
		finish();
	}

	/**
	 * 获取类型信息
	 */
	private void getTicketTypeInformation() {
		// The response comes back in sendSuccessMessage, which matches on this exact path string.
		mNetWorkRequest.get("/api/ticket_type.json",
				getTicketTypeRequestParams(), this);
	}
	
	/**
	 * 构造类型信息参数
	 */
	private NetWorkRequestParams getTicketTypeRequestParams() {
		// Alternating key and value pairs: page mLoadPage with 50 items per page. Only that one
		// page is requested.
		return new NetWorkRequestParams(
				"_page", String.valueOf(mLoadPage),
				"_count",
				"50");
	}
	
	/**
	 * 获取工单模板信息
	 */
	private void getTicketTemplateInformation() {
		mNetWorkRequest.get("/api/ticket_template.json",
				getTicketTemplateRequestParams(), this);
	}
	
	/**
	 * 构造工单模板参数
	 */
	private NetWorkRequestParams getTicketTemplateRequestParams() {
		// Reads the value stored under "user_type"; the filter compares engineer.id against it.
		String engrId = (String) SharedPreferencesUtils
				.getParam(this, "user_type",
						"");
		// Keeps templates whose active flag is not false and whose engineer.id equals that value
		// or is null. The value is inserted unquoted through %s.
		String filter = String
				.format("{'$and':[{'$ne':{'active':false}},{'$or':[{'$eq':{'engineer.id':%s}},{'$is_null':'engineer.id'}]}]}",
						engrId);

		return new NetWorkRequestParams(
				"_page", String.valueOf(mLoadPage),
				"_count",
				"50",
				"_filter", filter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For type and template lists, position 0 is the placeholder row, so the real entries
		// start at 1.
		switch (mNowKind) {
		case SELECTPRIORITY:
			mPriorityAdapter.setSelectIndex(position);
			break;
		case SELECTKIND:
			mWorkOrderTypeAdapter.setSelectIndex(position);
			break;
		case SELECTWORKMOULD:
			mWorkMouldAdapter.setSelectIndex(position);
			break;
		case SELECTSTATE:
			mStateAdapter.setSelectIndex(position);
			break;

		default:
			break;
		}
		// Every tap ends the screen at once; there is no separate confirm step.
		setResultData();
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		// Carries the request URL so the success callback can tell the two requests apart.
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this,
				url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters,
			Header[] headers, Object data) {
		// A null body, or a URL other than the two known paths, is silently ignored.
		if (Optional.fromNullable(data).isPresent()) {
			if(analyticalParameters.getUrl().equals("/api/ticket_template.json")){
				analyticalWorkSinglemodeVersionJsonData(data);
			}else if(analyticalParameters.getUrl().equals("/api/ticket_type.json")){
				analyticalWorkOrderTypeJsonData(data);
			}
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Either request failing only shows an alert; the list stays empty and the screen stays
		// open.
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);

	}
	
	/**
	 * 解析工单模板信息
	 */
	@SuppressWarnings("unchecked")
	private void analyticalWorkSinglemodeVersionJsonData(Object data){
		// A status of "0" counts as success. A null parse result or any other status goes to the
		// error branch.
		ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
		
		boolean resultPresent = Optional.fromNullable(result).isPresent();
		if(resultPresent&&result.getStatus().equals("0")){
			// The untyped value under "ticketTemplates" is re-serialized and then parsed again
			// with a TypeToken, giving a typed List<TicketTemplate>.
			String ticketTemplateJson = GJsonManagement.getInstance().toJson(
					result.getResult().get("ticketTemplates"));
			TypeToken<List<TicketTemplate>> ticketTemplateToken =  new TypeToken<List<TicketTemplate>>() {
			};
			List<TicketTemplate> ticketTemplateResult = GJsonManagement
					.getInstance().fromJson(ticketTemplateJson,ticketTemplateToken);
			TicketTemplate EmptyTicketTemplate = new TicketTemplate();
			EmptyTicketTemplate.setName("----");
			// The placeholder shifts every template down one row. The first real template sits at
			// position 1, which is also the index it is returned with.
			ticketTemplateResult.add(0,EmptyTicketTemplate);
			mWorkMouldAdapter = new WorkMouldAdapter(
					WorkSelectActivity.this, ticketTemplateResult);
			mListViewContent.setAdapter(mWorkMouldAdapter);
			TicketTemplate oldTicketTemplate = (TicketTemplate) getIntent()
					.getExtras().getSerializable(OLD_SELECTTYPE_VALUE);
			if (Optional.fromNullable(oldTicketTemplate).isPresent()) {
				mWorkMouldAdapter.setSelectIndex(oldTicketTemplate.getIndex());
			} else {
				// Without a previous template, the placeholder row is preselected.
				mWorkMouldAdapter.setSelectIndex(0);
			}
		}else{
			// Hands the raw response text and the "error_description" key to the shared error
			// handling.
			abnormalInformationProcessing(data.toString(),
					"error_description");
		}
	}
	
	/**
	 * 解析工单类型信息
	 */
	@SuppressWarnings("unchecked")
	private void analyticalWorkOrderTypeJsonData(Object data){
		ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
		
		boolean resultPresent= Optional.fromNullable(result).isPresent();
		if(resultPresent&&result.getStatus()
				.equals("0")){
			String ticketTypeJson = GJsonManagement.getInstance().toJson(
					result.getResult().get("ticketTypes"));
			TypeToken<List<TicketType>> ticketTypeToken =  new TypeToken<List<TicketType>>() {
			};
			List<TicketType> ticketTypeResult = GJsonManagement
					.getInstance().fromJson(ticketTypeJson,ticketTypeToken);
			TicketType emptyType = new TicketType();
			emptyType.setName("--");
			// The placeholder takes position 0, so a previous choice stored with index 0 reselects
			// this empty row.
			ticketTypeResult.add(0,emptyType);
			mWorkOrderTypeAdapter = new WorkOrderTypeAdapter(
					WorkSelectActivity.this, ticketTypeResult);
			mListViewContent.setAdapter(mWorkOrderTypeAdapter);
			TicketType oldTickeType = (TicketType) getIntent()
					.getExtras().getSerializable(OLD_SELECTTYPE_VALUE);
			if (Optional.fromNullable(oldTickeType).isPresent()) {
				mWorkOrderTypeAdapter.setSelectIndex(oldTickeType.getIndex());
			} else {
				mWorkOrderTypeAdapter.setSelectIndex(0);
			}
		}else{
			abnormalInformationProcessing(data.toString(),
					"error_description");
		}
		
	}

}
