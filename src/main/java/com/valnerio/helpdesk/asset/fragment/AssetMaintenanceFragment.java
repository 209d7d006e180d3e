/*
 * Shows a paged list of the maintenance records of one asset and has no item actions. The asset id
 * travels from newInstance through the arguments to onCreate. initView binds the NetWorkList's
 * refresh, load-more and no-network retry to requestMaintenanceList. That method sends one request
 * at a time, guarded by isGetData, and its callback clears the guard, picks the first-page or
 * later-page handling by mPage, and lets resolveData fill or extend the adapter and advance the
 * page.
 */
package com.valnerio.helpdesk.asset.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetMaintenanceAdapter;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceList;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.NetWorkList;

/**
 * 资产维护记录列表
 */

public class AssetMaintenanceFragment extends BaseFragment implements NetWorkList.OnLoadListener {

    private NetWorkList mMaintenanceList;
    private AssetMaintenanceAdapter mMaintenanceListAdapter;
    /**
     * Next 1-based page to request; reset by onRefresh and incremented by resolveData after each
     * delivered list.
     */
    private int mPage = 1;
    private int mCount = 20;
    /**
     * True while a request is outstanding; cancelLoadUI clears it in the callback, and until then
     * requestMaintenanceList refuses new requests with a toast.
     */
    private boolean isGetData = false;

    private Integer mAssetId;
    private static final String ASSET_ID = "asset_id";

    /**
     * putInt unboxes assetId, so a null id throws a NullPointerException.
     */
    public static AssetMaintenanceFragment newInstance(Integer assetId) {
        AssetMaintenanceFragment fragment = new AssetMaintenanceFragment();
        Bundle args = new Bundle();
        args.putInt(ASSET_ID, assetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Becomes -1 if the key is missing, and stays null if there are no arguments.
            mAssetId = getArguments().getInt(ASSET_ID, -1);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list_asset;
    }

    @Override
    protected void initView(View view) {
        mMaintenanceList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        // Load-more is off until resolveData receives a non-empty page.
        mMaintenanceList.setPullLoadEnable(false);
        mMaintenanceListAdapter = new AssetMaintenanceAdapter(getActivity());
        mMaintenanceList.setAdapter(mMaintenanceListAdapter);
        mMaintenanceList.setOnLoadListener(this);

        // The retry keeps the current mPage instead of going through onRefresh.
        mMaintenanceList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMaintenanceList();
            }
        });
    }

    public void getData() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // 加载数据
        if (!isGetData) {
            mPage = 1;
        }
        requestMaintenanceList();
    }

    private void cancelLoadUI() {
        isGetData = false;
        mMaintenanceList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        // 加载数据
        requestMaintenanceList();
    }


    private void requestMaintenanceList() {
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        } else {
            isGetData = true;
        }
        mMaintenanceList.showLoadingDialog();
        AssetService.getInstance().listMaintenanceList(mAssetId, new Page(mPage, mCount), new EweiCallBack.RequestListener<AssetMaintenanceList>() {
            @Override
            public void requestInfo(final AssetMaintenanceList result, boolean isNetSuccess, boolean isRequestSuccess) {
                // Clearing the flag first means every outcome, including a null result, allows the
                // next request.
                cancelLoadUI();
                // For page 1, a network failure or null result shows the no-network view, a
                // recordCount of 0 shows the empty view, and any other non-empty result hides the
                // status view and fills the list.
                if (mPage == 1) {
                    if (!isNetSuccess || result == null) {
                        mMaintenanceList.showNoNetWork();
                    }
                    if (result != null && result.recordCount == 0) {
                        mMaintenanceList.showNoData(2);
                        mMaintenanceList.showNetMsg("没有维护记录");
                    } else if (result != null && !result.empty) {
                        mMaintenanceList.hideNetWork();
                        resolveData(result);
                    }
                    return;
                } else {
                    // On later pages an empty or null result is ignored, so mPage is not advanced
                    // and the same page is requested next time.
                    if (result != null && !result.empty) {
                        resolveData(result);
                    }
                }
            }
        });
    }


    /**
     * 处理数据
     */
    private void resolveData(AssetMaintenanceList result) {
        if (result == null || result.list == null) {
            return;
        }
        // Load-more is enabled for each page that is not marked empty.
        if (result.empty) {
            mMaintenanceList.setPullLoadEnable(false);
        } else {
            mMaintenanceList.setPullLoadEnable(true);
        }
        // Page 1 replaces the adapter contents through addList and later pages use appendList. For
        // example, after Page(1,20) mPage is 2, and the next load-more requests Page(2,20) and
        // appends it.
        if (mPage == 1) {
            if (mMaintenanceListAdapter != null && result.list != null) {
                mMaintenanceListAdapter.addList(result.list);
            }
        } else {
            if (mMaintenanceListAdapter != null && result.list != null) {
                mMaintenanceListAdapter.appendList(result.list);
            }
        }
        mPage++;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //刷新列表
        onRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param direction -1表示向上，1表示向下
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // False until initView has set mMaintenanceList.
        return mMaintenanceList != null && mMaintenanceList.getListView().canScrollVertically(direction);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's data when the fragment is destroyed.
        if (mMaintenanceListAdapter != null) mMaintenanceListAdapter.removeAll();
    }

}
