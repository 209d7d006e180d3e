/*
 * Shows a paged list of workflow templates from TicketService and returns the tapped one to the
 * caller in the "wft" result extra. The "confirm" extra sets the mode: 1 assigns the workflow to
 * the ticket passed as "ticket_info" through a TicketReplyDialog before returning, 2 returns at
 * once, and any other value ignores taps. mPage is shared by refresh, load-more and the response
 * handler, and resolveData moves it forward after each page it takes in.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.adapter.TicketWorkflowListAdapter;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class TicketWorkflowListActivity extends BaseActivity implements AdapterView
		.OnItemClickListener, NetWorkList.OnLoadListener {

	private static final String TAG = "WorkflowListActivity";

	public NBSTraceUnit _nbs_trace;

	private Page mPage;
	private NetWorkList mWorkflowList;
	private TicketWorkflowListAdapter mWfListAdapter;
	private int mConfirm;

	private Ticket mTicketInfo;

	public TicketWorkflowListActivity() {
		mPage = new Page();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_list);
		mConfirm = getIntent().getIntExtra("confirm", 0);
		mTicketInfo = (Ticket) getIntent().getSerializableExtra("ticket_info");
		initControl();
		requestWorkflowList();
		NBSTraceEngine.exitMethod();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);

		WorkFlowTemplate wft = (WorkFlowTemplate) parent.getAdapter().getItem(position);

		if(mConfirm == 1){
			showChangeHandlerDialog(wft);
		}else if(mConfirm == 2){
			Intent intent = getIntent();
			intent.putExtra("wft", wft);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		NBSActionInstrumentation.onItemClickExit();
	}

	/**
	 * Without a ticket there is nothing to assign, so the template is returned as in mode 2;
	 * otherwise the activity closes only after the dialog, given "assign_workflow", reports
	 * success.
	 */
	private void showChangeHandlerDialog(final WorkFlowTemplate wft) {

		if(mTicketInfo == null){
			Intent intent = getIntent();
			intent.putExtra("wft", wft);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else {

			TicketReplyDialog ticketReplyDialog = new TicketReplyDialog(TicketWorkflowListActivity.this);

			ticketReplyDialog.setData(mTicketInfo, wft, "assign_workflow").show();

			ticketReplyDialog.setReplySuccessListener(new TicketReplyDialog.ReplyResultListener() {
				@Override
				public void onResult(boolean isSuccess, TicketComment msgInfo) {

					if (isSuccess) {
						Intent intent = getIntent();
						intent.putExtra("wft", wft);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						showToast("分派失败");
					}

				}
			});


		}

	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the response replace the adapter's list instead of appending
		// to it.
		mPage.pageNumber = 1;
		requestWorkflowList();
	}

	private void cancelLoadUI() {
		mWorkflowList.stopLoad();
	}

	@Override
	public void onLoadMore() {
		// Reuses mPage, whose pageNumber resolveData has already moved past the last page
		// received.
		requestWorkflowList();
	}

	private void initControl() {
		initTitle("工作流");

		mWorkflowList = (NetWorkList) findViewById(R.id.xlv_workflow_list);
		// Load-more stays off until resolveData sees a full page.
		mWorkflowList.setPullLoadEnable(false);
		mWfListAdapter = new TicketWorkflowListAdapter(this);
		mWorkflowList.setAdapter(mWfListAdapter);
		mWorkflowList.setOnLoadListener(this);
		mWorkflowList.setOnItemClickListener(this);
	}

	private void requestWorkflowList() {
		showLoadingDialog(null);

		TicketService.getInstance().requestWorkflowList(mPage, new EweiCallBack.RequestListener<List<WorkFlowTemplate>>() {

			@Override
			public void requestInfo(List<WorkFlowTemplate> result, boolean isSuccess, boolean isRight) {
				hideLoadingDialog();
				// Each response stops the list's refresh or load-more indicator, whether it
				// succeeded or not.
				cancelLoadUI();

				// On page 1, an empty result shows the no-data view and a failure shows the
				// network error view; on later pages failures are silent and any non-null result
				// is used regardless of isSuccess.
				if (mPage.pageNumber == 1) {
					if (isSuccess && result != null) {
						if (result.size() == 0) {
							mWorkflowList.showNoData(2);
						} else {
							mWorkflowList.hideNetWork();
							resolveData(result);
						}
					} else {
						mWorkflowList.showNoNetWork();
					}
				} else {
					if (result != null) {
						resolveData(result);
					}
				}
			}
		});
	}

	private void resolveData(List<WorkFlowTemplate> wftResult) {

		// A page shorter than pageSize is taken as the last one; with a pageSize of 10, 7 results
		// stop paging, while exactly 10 allow one more request that may return none.
		if (wftResult.size() < mPage.pageSize) {
			mWorkflowList.setPullLoadEnable(false);
		} else {
			mWorkflowList.setPullLoadEnable(true);
		}

		if (mPage.pageNumber == 1) {
			mWfListAdapter.addList(wftResult);
		} else {
			mWfListAdapter.appendList(wftResult);
		}

		// Advances only when a page was taken in, so a failed load-more asks for the same page
		// again.
		mPage.pageNumber++;
	}

	/**
	 * Lifecycle overrides below only notify the NBS monitoring agent around the superclass call.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
