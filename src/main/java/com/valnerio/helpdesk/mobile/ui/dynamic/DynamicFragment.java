/*
 * Shows a paged list of notification-log entries fetched from "/api/notify_log.json", asking for
 * twenty per page, with pull down to reload page one and pull up to append the next page. The
 * fragment is itself the HTTP callback for page loads and deletions, and sendSuccessMessage tells
 * them apart by request URL, while ticket lookups use their own anonymous callback. The adapter's
 * type acts as a mode: 0 is normal browsing, where a tap opens a ticket or deletes the entry, and
 * 1 is multi-select, entered by long press or the third toolbar button and left through
 * hiddenBottomToolbar. Rows are removed from the adapter right after each delete request is sent,
 * before any response.
 */
package com.valnerio.helpdesk.mobile.ui.dynamic;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.DynamicFragmentAdapter;
import com.valnerio.helpdesk.mobile.entity.Dynamic;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.valnerio.helpdesk.mobile.weight.PullToRefreshListView;
import com.valnerio.helpdesk.mobile.weight.ToolBarView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.j256.ormlite.dao.Dao;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as its own listener for list taps, long presses, pull gestures, swipe-menu creation and
 * clicks, toolbar buttons and network results, so all of these share the paging fields and the
 * single adapter below.
 */
public class DynamicFragment extends CustomFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>, NetAsynHttpRequestCallBack,
		SwipeMenuCreator, SwipeMenuListView.OnMenuItemClickListener, ToolBarView.ToolBarOnClickListener {

	// UI
	private PullToRefreshListView mPullToRefreshListView;
	private ToolBarView mToolBarView;

	// adapter
	private DynamicFragmentAdapter mDynamicFragmentAdapter;

	// property
	private int mLoadPage = 1;
	/**
	 * mLoadPage is the one-based page sent as "_page"; this flag is true from sending a page
	 * request until its response arrives, and the failure handler uses it to decide whether that
	 * page number must be stepped back.
	 */
	private boolean mPageLoading = false;
	private static final String TAG = "DynamicFragment";

	@Override
	protected int getLayoutById() {

		return R.layout.fragment_dynamic;
	}

	@Override
	protected void onCreateView(View view, Bundle savedInstanceState) {

		this.setHasOptionsMenu(true);

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.dynamic_list_fragment);
		mToolBarView = (ToolBarView) view.findViewById(R.id.toolbarview_dynamic);

		// The adapter starts with no data; the first page fills it through fillDynamicAdapterData.
		mDynamicFragmentAdapter = new DynamicFragmentAdapter(getActivity(),
				null);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				mDynamicFragmentAdapter);
		// BOTH enables the pull-down reload and the pull-up next page; the three labels below
		// apply only to the end loading layout, since the proxy is requested with start false and
		// end true.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.loading));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.release_to_load));
		// Swipe menus, their clicks and long presses are set on the inner SwipeMenuListView, while
		// ordinary item clicks and refresh events go through the pull-to-refresh wrapper.
		mPullToRefreshListView.getRefreshableView().setMenuCreator(this);
		mPullToRefreshListView.getRefreshableView().setOnMenuItemClickListener(
				this);
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(
				this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setRefreshing(false);
		// The pull-to-refresh library only shows the refreshing state here; the first page is
		// loaded by hand.
		mPullToRefreshListView.setRefreshing();
		onPullDownToRefresh(mPullToRefreshListView);
		// bottom tool bar set
		mToolBarView.setmToolBarOnClickListener(this);
		this.toolBarViewStyle();

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_sgv_dynamic, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.seting_id:
			Intent intent = new Intent(mBaseActivity,
					DynamicPushSettingsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

		// The settings screen opens for seting_id, and every item still falls through to the
		// superclass result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void doWhileVisible() {

	}

	@Override
	protected void doWhileHide() {

	}

	/*********** toolbar ****************/
	protected void toolBarViewStyle() {
		// Button one leaves selection mode, button two deletes the selected entries and button
		// three toggles select-all; this icon set is the initial unselected state.
		mToolBarView.setToolBarOneCompoundDrawables(R.drawable.cancel, "取消");
		mToolBarView.setToolBarTwoCompoundDrawables(R.drawable.garbage24, "删除");
		mToolBarView.setToolBaThreeCompoundDrawables(R.drawable.unselected,
				"全选");

	}

	/**
	 * 获取动态数据
	 */
	private void getNotifyLogInformation() {

		// Requests page mLoadPage with 20 items sorted by "createdAt:1"; for example, after two
		// pull-ups from a fresh reload the request sends _page=3.
		NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams(
				"_page", String.valueOf(mLoadPage), "_count", "20", "_sort",
				"createdAt:1");
		// Set before sending so a failure response can tell that a page load was in flight.
		mPageLoading = true;
		mBaseActivity.mNetWorkRequest.get("/api/notify_log.json",
				netWorkRequestParams, DynamicFragment.this);

	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
				mBaseActivity, url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		mPullToRefreshListView.onRefreshComplete();
		// Only a failed page load rolls the page back, e.g. a pull-up from page 2 to 3 that fails
		// leaves mLoadPage at 2; page 1 is never lowered.
		if (mPageLoading) {
			mPageLoading = false;
			if (mLoadPage > 1) {
				mLoadPage = mLoadPage - 1;
			}
		}
		mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters routingParameters, Header[] headers,
			Object data) {
		mPullToRefreshListView.onRefreshComplete();
		boolean dataObject = Optional.fromNullable(data).isPresent();

		if (!dataObject) {
			mBaseActivity.showCroutonMessage(R.string.network_errer,
					Style.ALERT, Configuration.DEFAULT);
		} else {
			// Any URL other than the page-list path is treated as a delete response, covering
			// single and batch deletes, and only page responses clear mPageLoading.
			if (routingParameters.getUrl().equals("/api/notify_log.json")) {
				mPageLoading = false;
				this.processingDynamicJsonData(data);
			} else {
				this.processingDelectNotify(data);
			}

		}

	}

	/**
	 * 解析动态 Json Data
	 * 
	 * @param data
	 */
	private void processingDynamicJsonData(Object data) {

		// A missing parsed object or missing result map is shown as a network error; a present map
		// with a non-"0" status or no list goes to the server-error handling instead.
		ResultCodeObject<Map<String, Object>> result = mBaseActivity
				.parsingMapObjectjson(data.toString());
		// dynamic Object data notNull
		boolean dynamicData = Optional.fromNullable(result).isPresent();

		if (!dynamicData
				|| !Optional.fromNullable(result.getResult()).isPresent()) {

			mBaseActivity.showCroutonMessage(R.string.network_errer,
					Style.ALERT, Configuration.DEFAULT);

		} else {

			// The "notifyLogs" value arrives as generic parsed data, so it is written back to JSON
			// and read again through a TypeToken to get typed Dynamic objects.
			String resultJson = GJsonManagement.getInstance().toJson(
					result.getResult().get("notifyLogs"));
			TypeToken<List<Dynamic>> type = new TypeToken<List<Dynamic>>() {
			};
			List<Dynamic> lDynamics = GJsonManagement.getInstance().fromJson(
					resultJson, type);

			boolean resultPresent = Optional.fromNullable(lDynamics)
					.isPresent();

			if (resultPresent && result.getStatus().equals("0")) {
				fillDynamicAdapterData(lDynamics);
			} else {
				mBaseActivity.abnormalInformationProcessing(data.toString(),
						"error_description");
			}

		}
	}

	/**
	 * 填充下动态列表
	 * 
	 * @param dynamic
	 */
	private void fillDynamicAdapterData(List<Dynamic> dynamic) {

		// Page 1 replaces the rows, so a pull-down reload discards earlier pages; any later page
		// is appended.
		if (mLoadPage == 1) {
			mDynamicFragmentAdapter.upDateData(dynamic);
		} else {
			mDynamicFragmentAdapter.addMoreData(dynamic);
		}
		// Notifying the adapter after each data change makes the list redraw with the new
		// rows.
		mDynamicFragmentAdapter.notifyDataSetChanged();

	}

	/***************** pull to SwipeMenuListView *****************/
	@Override
	public void create(SwipeMenu menu) {
		// Each row gets one red delete item 90 dp wide; its click is handled in onMenuItemClick,
		// which ignores the index because this is the only item.
		SwipeMenuItem deleteItem = new SwipeMenuItem(mBaseActivity);
		deleteItem
				.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		deleteItem.setWidth(dp2px(90));
		deleteItem.setIcon(R.drawable.ic_delete);
		menu.addMenuItem(deleteItem);

	}

	/**
	 * Converts density-independent pixels to pixels for the current screen, e.g. 90 dp at density
	 * 2.0 becomes 180 px, truncated to int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

		// Looks up the swiped row by the position the swipe menu reports and deletes it; returning
		// true reports the click as handled.
		Dynamic dynamic = (Dynamic) mDynamicFragmentAdapter.getItem(position);
		delectNotify(dynamic.getId(), position);
		return true;
	}

	/**
	 * 删除动态
	 * 
	 * @param dynamicId
	 * @param position
	 */
	private void delectNotify(int dynamicId, int position) {
		// Builds an absolute URL from the client host plus the path with the id filled in, e.g. id
		// 42 gives "/api/notify_log/42.json" after the host.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("id",
				dynamicId);
		String hostUrl = mBaseActivity.getEweiHelpApplication()
		.getNetWorkHttpClient().getmNetWorkHttpClientHost();
		String noticeUrl = ValidateUtility.replaceUrlExpression(tokens,
				"/api/notify_log/{id}.json");
		String url = hostUrl + noticeUrl;
		mBaseActivity.mNetWorkRequest.delete(url,
				DynamicFragment.this);
		// The row is removed before any response arrives, and the adapter is set again so the list
		// redraws; the later server result only shows a success or error message.
		mDynamicFragmentAdapter.removeData(position);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				mDynamicFragmentAdapter);
	}


	/**
	 * 删除动态
	 * 
	 * @param data
	 */
	private void processingDelectNotify(Object data) {

		TypeToken<ResultCodeObject<Map<String, Object>>> token = new TypeToken<ResultCodeObject<Map<String, Object>>>() {
		};

		ResultCodeObject<Map<String, Object>> result = GJsonManagement
				.getInstance().fromJson(data.toString(), token);

		boolean resultPresent = Optional.fromNullable(result).isPresent();

		// A delete counts as successful only when the response parses and its status is "0";
		// otherwise the body is passed on for its "error_description" field.
		if (!resultPresent || !result.getStatus().equals("0")) {
			mBaseActivity.abnormalInformationProcessing(data.toString(),
					"error_description");

		} else {

			mBaseActivity.showCroutonMessage(R.string.succeed_delete_text,
					Style.INFO, Configuration.DEFAULT);
		}

	}
	
	/**************** save Dynamic **********/
	
	public void saveDynamicDatas(List<Dynamic> lDynamics){
		
		// Entries are written with createOrUpdate, so re-saving an entry updates it rather than
		// adding a copy; a SQLException ends the loop, so entries after the failing one are not
		// saved.
		try{
			Dao<Dynamic,Integer> dynamicsDao = mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getmDynamic();
			for (Dynamic d : lDynamics) {
				dynamicsDao.createOrUpdate(d);
			}
		}catch (SQLException e1) {
			e1.printStackTrace();
			Log.i(TAG, "save dynamicsDao errer [+]"
					+e1.getLocalizedMessage());
		}
	}
	
	public List<Dynamic> getDynamicDatas(){
		
		
		  List<Dynamic> list;
		// Returns every stored entry, or null when the query throws, so callers must handle null
		// as well as an empty list.
		try {
			Dao<Dynamic,Integer> dynamicsDao = mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getmDynamic();
			list = dynamicsDao.queryForAll();
		} catch (SQLException e) {
			Log.i(TAG, "get dynamicsDao errer [+]"
					+e.getLocalizedMessage());
			list = null;
		}
		return list;
	}

	/**
	 * 跳转 工单详情
	 * 
	 * @param ticketID 工单id
	 */
	private void getTicket(Object ticketID,
			final int dynamicId, final int position) {

		// Fetches the ticket for the tapped entry; dynamicId and position are kept so the entry
		// can be deleted after the ticket screen opens or after an error message is dismissed.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("id",
				ticketID);
		String url = ValidateUtility.replaceUrlExpression(tokens,
				"/api/ticket/{id}.json");
		mBaseActivity.mNetWorkRequest.get(url,
				new NetAsynHttpRequestCallBack() {

					@Override
					public void sendFailureMessage(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Each outcome first hides the loading crouton shown by onItemClick.
						mBaseActivity.hideCustomView();
						mBaseActivity.showCroutonMessage(
								R.string.network_errer, Style.ALERT,
								Configuration.DEFAULT);

					}

					@Override
					public void sendSuccessMessage(int statusCode,
							NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
							Object data) {

						boolean dataObject = Optional.fromNullable(data)
								.isPresent();
						if (!dataObject) {
							mBaseActivity.hideCustomView();
							mBaseActivity.showCroutonMessage(
									R.string.network_errer, Style.ALERT,
									Configuration.DEFAULT);
						} else {

							mBaseActivity.hideCustomView();
							TypeToken<ResultCodeObject<Ticket>> type = new TypeToken<ResultCodeObject<Ticket>>() {
							};
							ResultCodeObject<Ticket> ticketResult = GJsonManagement
									.getInstance().fromJson(data.toString(),
											type);

							boolean userResultPresent = Optional
									.fromNullable(ticketResult).isPresent();
							if (userResultPresent
									&& ticketResult.getStatus().equals("0")) {
								// On status "0" the ticket screen opens for a result and the
								// notification is deleted, so an entry disappears once it has been
								// opened.
								Intent intent = new Intent(mBaseActivity,
										WorkorderConsultionActivity.class);
								intent.putExtra("ticket",
										ticketResult.getResult());
								intent.putExtra("single", WorkorderConsultionActivity.WORKORDER_SINGLE_REQUESTCODE);
								startActivityForResult(intent, WorkorderConsultionActivity.WORKORDER_CONSULTION_REQUESTCODE);
								delectNotify(dynamicId, position);

							} else {
								// On a server error the entry is still deleted, but only when the
								// error message is removed from screen.
								mBaseActivity.abnormalInformationProcessingBack(
										data.toString(), "error_description",
										new LifecycleCallback() {
											@Override
											public void onDisplayed() {
											}

											@Override
											public void onRemoved() {

												delectNotify(dynamicId,
														position);
											}
										});
							}

						}

					}

					@Override
					public NetWorkAnalyticalParameters getAnalyticalParameters(
							String url) {
						return new NetWorkAnalyticalParameters(
								NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
								mBaseActivity, url);
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The click position is treated as one past the adapter index, so position - 1 is used
		// here and in the calls below.
		Dynamic dynamic = (Dynamic) mDynamicFragmentAdapter
				.getItem(position - 1);
		// In selection mode a tap only toggles the entry; the select-all icon is set to selected
		// and put back to unselected when the tap cleared the last selection.
		if (mDynamicFragmentAdapter.getDynamicType() == 1) {
			mDynamicFragmentAdapter.changeSelects(dynamic);
			
			this.updateToolBaThreeCompoundDrawable(R.drawable.selected);
			if(mDynamicFragmentAdapter.getSelectDatas().size() <= 0) {
				this.updateToolBaThreeCompoundDrawable(R.drawable.unselected);
			}
			
			
		} else if (mDynamicFragmentAdapter.getDynamicType() == 0
				&& dynamic.getType().equals("ticket")) {
			// after the normal state to access repair order

			Configuration configuration = new Configuration.Builder()
					.setDuration(1000000).build();
			// The loading crouton gets a very long duration so it stays up until the getTicket
			// callback hides it.
			CustomViewCrouton loadingView = new CustomViewCrouton(mBaseActivity);
			loadingView.setLongdingText(R.string.access_repair_order);
			mBaseActivity.showCustomViewCrouton(loadingView, configuration);
			getTicket(dynamic.getTargetId(), dynamic.getId(), position - 1);
			mToolBarView.setVisibility(View.GONE);

		} else {
			// In normal mode any entry whose type is not "ticket" is simply deleted on tap.
			delectNotify(dynamic.getId(), position - 1);
		}
	}

	/**
	 * 批量删除 长按是编辑
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {

		// A long press acts only in normal mode: it switches to selection mode, selects the
		// pressed entry and shows the toolbar; returning true consumes the press so no click
		// follows.
		if (mDynamicFragmentAdapter.getDynamicType() == 0) {
			mDynamicFragmentAdapter.switchInterface(1);
			mDynamicFragmentAdapter.changeSelects((Dynamic) mDynamicFragmentAdapter.getItem(position - 1));

			mToolBarView.setVisibility(View.VISIBLE);

			this.updateToolBaThreeCompoundDrawable(R.drawable.selected);
		}

		return true;
	}

	@Override
	public void toolBarOneButtonClick(View view) {
		this.hiddenBottomToolbar();

	}

	@Override
	public void toolBarTwoButtonClick(View view) {
		// The batch request is sent only when something is selected, but the selected rows are
		// removed locally and selection mode is left in either case.
		List<Dynamic> dynamics = mDynamicFragmentAdapter.getSelectDatas();
		if (dynamics.size() > 0) {
			this.batchDelectNotify(dynamics);
		}
		mDynamicFragmentAdapter.removeSelectdData(dynamics);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				mDynamicFragmentAdapter);
		this.hiddenBottomToolbar();

	}

	@Override
	public void toolBarThreeButtonClick(View view) {

		// In normal mode this selects all and enters selection mode; in selection mode it clears
		// all and returns to normal mode.
		if (mDynamicFragmentAdapter.getDynamicType() == 0) {
			mDynamicFragmentAdapter
					.switchInterface(1);
			mDynamicFragmentAdapter.setSelectdAll();
			mPullToRefreshListView.getRefreshableView().setAdapter(
					mDynamicFragmentAdapter);

			this.updateToolBaThreeCompoundDrawable(R.drawable.selected);
		} else if (mDynamicFragmentAdapter.getDynamicType() == 1) {
			mDynamicFragmentAdapter
					.switchInterface(0);
			mDynamicFragmentAdapter.cleanSelects();
			mPullToRefreshListView.getRefreshableView().setAdapter(
					mDynamicFragmentAdapter);

			this.updateToolBaThreeCompoundDrawable(R.drawable.unselected);
		}

	}

	@Override
	public void toolBarFourButtonClick(View view) {

	}

	/**
	 * update pic
	 * 
	 * @param drawable
	 */
	public void updateToolBaThreeCompoundDrawable(int drawable) {
		// Only the icon changes; the label stays the same.
		mToolBarView.setToolBaThreeCompoundDrawables(drawable, "全选");

	}

	/**
	 * Returns the adapter to normal mode with nothing selected, sets it on the list again to
	 * redraw, and hides the toolbar.
	 */
	public void hiddenBottomToolbar() {
		mDynamicFragmentAdapter
				.switchInterface(0);
		mDynamicFragmentAdapter.cleanSelects();
		mPullToRefreshListView.getRefreshableView().setAdapter(
				mDynamicFragmentAdapter);
		mToolBarView.setVisibility(View.GONE);
	}

	/**
	 * 删除动态
	 * 
	 * @param dynamics
	 */
	private void batchDelectNotify(List<Dynamic> dynamics) {

		// Joins ids with commas and no trailing comma, e.g. ids 3, 7 and 9 give "3,7,9"; the
		// separator is cleared just before the last id.
		String joinIds = "";
		String division = ",";
		int count = dynamics.size();
		for (int i = 0; i < count; i++) {
			Dynamic dynamic = dynamics.get(i);
			if (i == dynamics.size() - 1) {
				division = "";
			}
			joinIds += dynamic.getId() + division;
		}

		NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams(
				"ids", joinIds);
		// This request uses the relative path and sends the ids as a parameter; its response
		// reaches sendSuccessMessage like a single delete.
		mBaseActivity.mNetWorkRequest.delete(mBaseActivity,
				"/api/notify_log_delete.json", null, netWorkRequestParams,
				DynamicFragment.this);
	}

	/********************* PullToRefresh ****************/
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<SwipeMenuListView> refreshView) {
		// Stamps the pull header with the current abbreviated date and time, then always restarts
		// from page 1.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mLoadPage = 1;
		getNotifyLogInformation();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<SwipeMenuListView> refreshView) {
		// The page number rises before the request; sendFailureMessage steps it back if this load
		// fails.
		mLoadPage = mLoadPage + 1;
		getNotifyLogInformation();

	}

}
