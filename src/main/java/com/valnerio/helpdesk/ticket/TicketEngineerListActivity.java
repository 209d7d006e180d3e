/*
 * Lists the engineers of one service desk page by page and returns the chosen one through the
 * activity result. onCreate reads the confirm mode, service desk and optional ticket from the
 * intent, sets up the list and loads page 1. requestEngineerList fetches a page and resolveData
 * appends it and advances mPage; the list's refresh and load-more callbacks trigger further
 * requests. isGetData allows only one request at a time. A row with id 0 is inserted on page 1 and
 * carries no engineer, only the desk.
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
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.adapter.TicketEngineerListAdapter;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 分派工程师列表
 */
@NBSInstrumented
public class TicketEngineerListActivity extends BaseActivity implements AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {
	private static final String TAG = "EngineerListActivity";
	public NBSTraceUnit _nbs_trace;
	private NetWorkList mEngrList;
	private TicketEngineerListAdapter mEngrListAdapter;
	/**
	 * Names the fields requested for each engineer, including nested user, photo and default
	 * service desk fields.
	 */
	private String includeFields = "id,countChat,countTicket,user.name,user.id,user.email,"
			+ "user.photo.id,user.photo.contentUrl,defaultServiceDesk.name,defaultServiceDesk.id";
	/**
	 * Next page to request, counting from 1; resolveData increments it after each page received
	 * and onRefresh resets it to 1.
	 */
	private int mPage = 1;
	/**
	 * Page size. With mPage it sets the threshold for enabling load-more.
	 */
	private int mCount = 10;
	private int mTotal = 0;
	/**
	 * Selection mode from the confirm extra: 1 goes through showChangeHandlerDialog, 2 returns the
	 * pick at once, and any other value ignores clicks.
	 */
	private int mConfirm;
	private ServiceDesk mSvcDesk;
	/**
	 * True while a request is in flight; it blocks overlapping requests and stops onRefresh from
	 * resetting mPage during a load.
	 */
	private boolean isGetData = false;
	/**
	 * Null when the engineer is picked for a ticket that does not exist yet.
	 */
	private Ticket mTicketInfo;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_engineer_list);
		mConfirm = getIntent().getIntExtra("confirm", 0);
		// The svcdesk extra is required: initControl and every request read its name and id.
		mSvcDesk = (ServiceDesk) getIntent().getSerializableExtra("svcdesk");
		mTicketInfo = (Ticket) getIntent().getSerializableExtra("ticket_info");
		initControl();
		requestEngineerList();
		NBSTraceEngine.exitMethod();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		Engineer engr = (Engineer) parent.getAdapter().getItem(position);
		if (mConfirm == 1) {
			showChangeHandlerDialog(engr);
		} else if (mConfirm == 2) {
			// Picking the id 0 row returns only the service desk, so the result carries no
			// engineer extra.
			if (engr.id == 0) {
				// The launching intent is reused as the result, so its original extras travel back
				// alongside the new ones.
				Intent intent = getIntent();
				intent.putExtra("svcdesk", mSvcDesk);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = getIntent();
				intent.putExtra("engineer", engr);
				intent.putExtra("svcdesk", mSvcDesk);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	/**
	 * 打开修改处理者Dialog
	 */
	private void showChangeHandlerDialog(final Engineer engr) {
		// With no ticket there is nothing to assign through the dialog, so the pick is returned at
		// once, just as in mode 2.
		if (mTicketInfo == null) {
			// 新建ticket
			if (engr.id == 0) {
				Intent intent = getIntent();
				intent.putExtra("svcdesk", mSvcDesk);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = getIntent();
				intent.putExtra("engineer", engr);
				intent.putExtra("svcdesk", mSvcDesk);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else {
			// 操作已存在的ticket
			TicketReplyDialog ticketReplyDialog = new TicketReplyDialog(this);
			if (engr.id == 0) {
				// For the id 0 row the dialog gets only the desk, and a successful result also
				// adds type 2 to the returned extras, which the engineer branch does not.
				ticketReplyDialog.setData(mTicketInfo, mSvcDesk, "assign").show();
				// The listener is set right after show(); the activity finishes only when the
				// dialog reports success, and otherwise stays open with a failure toast.
				ticketReplyDialog.setReplySuccessListener(new TicketReplyDialog.ReplyResultListener() {
					@Override
					public void onResult(boolean isSuccess, TicketComment msgInfo) {
						if (isSuccess) {
							Intent intent = getIntent();
							intent.putExtra("type", 2);
							intent.putExtra("svcdesk", mSvcDesk);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							showToast("分派失败");
						}
					}
				});
			} else {
				ticketReplyDialog.setData(mTicketInfo, engr, mSvcDesk, "assign").show();
				ticketReplyDialog.setReplySuccessListener(new TicketReplyDialog.ReplyResultListener() {
					@Override
					public void onResult(boolean isSuccess, TicketComment msgInfo) {
						if (isSuccess) {
							Intent intent = getIntent();
							intent.putExtra("engineer", engr);
							intent.putExtra("svcdesk", mSvcDesk);
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							showToast("分派失败");
						}
					}
				});
			}
		}
	}

	@Override
	public void onRefresh() {
		// While a request runs, the page is left unchanged and requestEngineerList only shows a
		// toast, so the in-flight page is not disturbed.
		if (!isGetData) {
			mPage = 1;
		}
		requestEngineerList();
	}

	@Override
	public void onLoadMore() {
		// Uses mPage as resolveData left it, which is the page after the last one received.
		requestEngineerList();
	}

	/**
	 * 初始化
	 */
	private void initControl() {
		initTitle(Utils.chgServiceDeskName(mSvcDesk.name));
		mEngrList = (NetWorkList) findViewById(R.id.xlv_engineer_list);
		// Load-more starts off; resolveData turns it on when the server total exceeds the rows
		// loaded so far.
		mEngrList.setPullLoadEnable(false);
		mEngrListAdapter = new TicketEngineerListAdapter(this, false);
		mEngrList.setAdapter(mEngrListAdapter);
		mEngrList.setOnLoadListener(this);
		mEngrList.setOnItemClickListener(this);
	}

	/**
	 * 请求工程师列表
	 */
	private void requestEngineerList() {
		// Filters on status 1 and this desk, so desk id 7 gives {"status":1,
		// "serviceDesk":{"id":7}}.
		String conditions = String.format("{\"status\":1, \"serviceDesk\":{\"id\":%1$s}}", mSvcDesk.id.toString());
		if (isGetData) {
			showToast("正在获取数据，请稍等！");
		} else {
			isGetData = true;
			EngineerService.getInstance().searchEngineerList("", mPage, mCount, conditions, includeFields, new EweiCallBack.RequestListener<EngineerListResult>() {
				@Override
				public void requestInfo(EngineerListResult erResult, boolean isSuccess, boolean isRight) {
					// The flag is cleared first, so a failed request still lets the next one
					// start.
					isGetData = false;
					mEngrList.stopLoad();
					// The first page rebuilds the list: the adapter is cleared and the id 0 row
					// for the bare desk goes on top before any engineers.
					if (mPage == 1) {
						// 添加一个空的
						Engineer engr = new Engineer();
						engr.id = 0;
						engr.defaultServiceDesk = mSvcDesk;
						mEngrListAdapter.removeAll();
						mEngrListAdapter.appendData(engr);
						if (isSuccess && erResult != null) {
							resolveData(erResult);
						} else {
							// If the first page fails, the id 0 row stays and the list shows its
							// no-network state.
							mEngrList.showNoNetWork();
						}
					} else {
						// A later page with no result changes nothing, and mPage is not advanced,
						// so the next load-more asks for the same page again.
						if (erResult != null) {
							resolveData(erResult);
						}
					}
				}
			});
		}
	}

	/**
	 * 解析数据
	 */
	private void resolveData(EngineerListResult erResult) {
		mTotal = erResult._total;
		// Compares the server total with the rows loaded through this page. For example, _total 25
		// with mCount 10 keeps load-more enabled until page 3.
		if (mTotal <= mPage * mCount) {
			mEngrList.setPullLoadEnable(false);
		} else {
			mEngrList.setPullLoadEnable(true);
		}
		// Rows are appended after earlier pages and the id 0 row, keeping the adapter in page
		// order.
		mEngrListAdapter.appendList(erResult.engineers);
		// Advanced only after a page arrives, which is what makes a failed page retryable.
		mPage++;
	}

	/**
	 * This and the lifecycle overrides below only notify the tracing agent and then defer to the
	 * superclass.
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
