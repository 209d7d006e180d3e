/*
 * Paged list of customer groups, optionally filtered by a name key. getData and pull-to-refresh
 * reset mPage to 1, and onLoadMore advances it while mPage*mCount is below mTotal. Each request
 * goes through the host activity's request object with this fragment as the callback. A good
 * answer replaces the list on page 1 and appends on later pages. A failed or rejected load rolls
 * mPage back so the same page is asked for again.
 */
package com.valnerio.helpdesk.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.ClientGroupListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.UserGroup;
import com.valnerio.helpdesk.widget.xlistview.XListView;
import com.google.common.base.Strings;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 客户组列表：分页列出公司的客户组（可按名称搜索），下拉刷新、上拉加载更多
 */
public class ClientGroupListFragment extends BaseFragment implements NetAsynHttpRequestCallBack,
		XListView.IXListViewListener {

	private BaseActivity mBaseActivity;
	private XListView mGroupList;
	private ClientGroupListAdapter mGroupListAdapter;
	private String mKey;
	private boolean mIsSearch;
	private int mPage = 1;
	private int mCount = 10;
	private int mTotal = 0;

	/**
	 * @param key      按名称搜索的关键字
	 * @param isSearch true 时是搜索结果：没有关键字就不请求
	 */
	public static ClientGroupListFragment newInstance(String key, boolean isSearch) {
		ClientGroupListFragment fragment = new ClientGroupListFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putBoolean("isSearch", isSearch);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, or this cast throws ClassCastException; every request
		// and parse goes through it.
		mBaseActivity = (BaseActivity) activity;
		if (getArguments() != null) {
			mKey = getArguments().getString("key");
			mIsSearch = getArguments().getBoolean("isSearch");
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_client_group_list;
	}

	@Override
	protected void initView(View view) {
		mGroupList = (XListView) view.findViewById(R.id.xlv_client_group_list);
		// Load-more stays off until an answer shows that more pages exist.
		mGroupList.setPullLoadEnable(false);
		mGroupListAdapter = new ClientGroupListAdapter(mBaseActivity);
		mGroupList.setAdapter(mGroupListAdapter);
		mGroupList.setXListViewListener(this);
	}

	@Override
	protected void getData() {
		mPage = 1;
		requestGroupList();
	}

	/**
	 * 编辑过的客户组（被删除）从列表中去掉
	 */
	public void updateClientGroupList(String ugId) {
		List<UserGroup> groups = mGroupListAdapter.getList();
		if (groups == null) {
			return;
		}
		// Only the first group whose id, as text, equals ugId is removed; a null ugId matches
		// nothing.
		for (Iterator<UserGroup> iter = groups.iterator(); iter.hasNext();) {
			if (String.valueOf(iter.next().id).equals(ugId)) {
				iter.remove();
				break;
			}
		}
		// The list was edited directly, bypassing the adapter's own notifying methods, so the
		// redraw is requested here.
		mGroupListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		getData();
	}

	@Override
	public void onLoadMore() {
		// For example, page 2 with 10 per page covers 20 groups. With mTotal 25 the next request
		// asks for page 3; with mTotal 20 the load simply stops.
		if (mPage * mCount < mTotal) {
			++mPage;
			requestGroupList();
		} else {
			mGroupList.stopLoadMore();
		}
	}

	private void requestGroupList() {
		// In search mode, an empty key sends no request at all.
		if (mIsSearch && Strings.isNullOrEmpty(mKey)) {
			return;
		}
		NetWorkRequestParams params = new NetWorkRequestParams("_page", mPage, "_count", mCount);
		if (!Strings.isNullOrEmpty(mKey)) {
			params.put("key", mKey);
		}
		mBaseActivity.mNetWorkSendRequest.get("/api/v1/user_groups.json", params, this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters parameters, Header[] headers, Object content) {
		mGroupList.stopRefresh();
		mGroupList.stopLoadMore();
		ResultCodeObject<Map<String, Object>> envelope = content == null ? null
				: mBaseActivity.parsingHttpResultToMap(content.toString());
		// A null body or any status other than "0" counts as a failure.
		if (envelope == null || !"0".equals(envelope.status)) {
			// onLoadMore already counted the failed page, so undoing the increment makes the next
			// load ask for it again. Page 1 is never decremented.
			if (mPage > 1) {
				--mPage;
			}
			mBaseActivity.showHttpErrorDescription(String.valueOf(content));
			return;
		}
		// A body that cannot be read as a GroupPage leaves the list and paging state unchanged.
		GroupPage page = mBaseActivity.parsingHttpResultToT(content.toString(), GroupPage.class);
		if (page == null) {
			return;
		}
		mTotal = page._total;
		// Example: page 1 of 10 with mTotal 10 turns load-more off, while mTotal 11 keeps it on.
		mGroupList.setPullLoadEnable(mPage * mCount < mTotal);
		if (mPage > 1) {
			mGroupListAdapter.appendList(page.userGroups);
		} else {
			mGroupListAdapter.addList(page.userGroups);
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
		mGroupList.stopRefresh();
		mGroupList.stopLoadMore();
		// The rollback mirrors the rejected-answer path, so a retry requests the same page.
		if (mPage > 1) {
			--mPage;
		}
		mBaseActivity.showNetworkAnomalyDescription();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Lets an enclosing scroll container ask whether the list can still scroll; false before
		// initView has run.
		return mGroupList != null && mGroupList.canScrollVertically(direction);
	}

	/** 一页客户组 */
	private static class GroupPage {
		List<UserGroup> userGroups;
		/**
		 * This is the count of all matching groups, not this page's size, which is why onLoadMore
		 * compares it with mPage*mCount.
		 */
		int _total;
	}
}
