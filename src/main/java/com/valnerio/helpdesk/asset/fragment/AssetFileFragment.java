/*
 * Shows a paged list of the documents attached to one asset and opens a tapped document in
 * AttachmentActivity. newInstance puts the asset id into the arguments, onCreate reads it back,
 * and initView connects the NetWorkList to this fragment's refresh, load-more, item-click and
 * no-network retry callbacks. All loading goes through requestFileList. It uses isGetData to allow
 * one request at a time, and its callback clears that flag before resolveData fills or extends the
 * adapter and advances mPage. A tap first asks AssetService.getQiniuUrl for a new contentUrl and
 * launches the viewer only when one comes back.
 */
package com.valnerio.helpdesk.asset.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetFileAdapter;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetAttachmentList;
import com.valnerio.helpdesk.otherui.AttachmentActivity;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.NetWorkList;

/**
 * 资产关联文档列表
 */

public class AssetFileFragment extends BaseFragment implements NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {

    private NetWorkList mFileList;
    private AssetFileAdapter mFileListAdapter;
    /**
     * 1-based number of the next page to request; onRefresh resets it to 1, and resolveData
     * increments it after each page that delivers a list.
     */
    private int mPage = 1;
    private int mCount = 20;
    /**
     * Set when requestFileList sends a request and cleared by cancelLoadUI in its callback; while
     * set, new requests are refused with a toast and onRefresh leaves mPage unchanged.
     */
    private boolean isGetData = false;

    private Integer mAssetId;
    private static final String ASSET_ID = "asset_id";

    /**
     * putInt unboxes assetId, so passing null throws a NullPointerException here.
     */
    public static AssetFileFragment newInstance(Integer assetId) {
        AssetFileFragment fragment = new AssetFileFragment();
        Bundle args = new Bundle();
        args.putInt(ASSET_ID, assetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to -1 when the arguments lack the key; stays null if the fragment was
            // created without arguments.
            mAssetId = getArguments().getInt(ASSET_ID, -1);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list_asset;
    }

    @Override
    protected void initView(View view) {
        mFileList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        // Load-more stays off until resolveData receives a page with data.
        mFileList.setPullLoadEnable(false);
        mFileListAdapter = new AssetFileAdapter(getActivity());
        mFileList.setAdapter(mFileListAdapter);

        mFileList.setOnLoadListener(this);
        mFileList.setOnItemClickListener(this);

        // The retry skips onRefresh, so it requests whatever page mPage currently holds instead of
        // resetting to page 1.
        mFileList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFileList();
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
        requestFileList();
    }

    private void cancelLoadUI() {
        isGetData = false;
        mFileList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        // 加载数据
        requestFileList();
    }


    private void requestFileList() {
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        } else {
            isGetData = true;
        }
        // The matching stop happens in cancelLoadUI, which the callback runs before anything else.
        mFileList.showLoadingDialog();
        AssetService.getInstance().listAttachmentByAssetId(mAssetId, new Page(mPage, mCount), new EweiCallBack.RequestListener<AssetAttachmentList>() {
            @Override
            public void requestInfo(final AssetAttachmentList result, boolean isNetSuccess, boolean isRequestSuccess) {
                // The flag is cleared first, so a failed, null or empty response still lets the
                // next refresh or load-more through.
                cancelLoadUI();
                // For the first page, a network failure or null result shows the no-network view.
                // A recordCount of 0 shows the empty view with its message, and a non-empty result
                // hides the status view and fills the list.
                if (mPage == 1) {
                    if (!isNetSuccess || result == null) {
                        mFileList.showNoNetWork();
                    }
                    if (result != null && result.recordCount == 0) {
                        mFileList.showNoData(2);
                        mFileList.showNetMsg("没有关联文档");
                    } else if (result != null && !result.empty) {
                        mFileList.hideNetWork();
                        resolveData(result);
                    }
                    return;
                } else {
                    // On later pages a null or empty result is ignored, so the list and mPage stay
                    // unchanged and the next load-more asks for the same page again.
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
    private void resolveData(AssetAttachmentList result) {
        if (result == null || result.list == null) {
            return;
        }
        // Load-more is enabled whenever the delivered page is not marked empty.
        if (result.empty) {
            mFileList.setPullLoadEnable(false);
        } else {
            mFileList.setPullLoadEnable(true);
        }
        // Page 1 goes to addList and later pages to appendList. For example, a refresh loads
        // Page(1,20), calls addList and sets mPage to 2; a load-more then requests Page(2,20),
        // calls appendList and sets mPage to 3.
        if (mPage == 1) {
            if (mFileListAdapter != null && result.list != null) {
                mFileListAdapter.addList(result.list);
            }
        } else {
            if (mFileListAdapter != null && result.list != null) {
                mFileListAdapter.appendList(result.list);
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
        // Returns false before initView has assigned mFileList.
        return mFileList != null && mFileList.getListView().canScrollVertically(direction);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's data when the fragment is destroyed.
        if (mFileListAdapter != null) mFileListAdapter.removeAll();
    }

    //点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every item the list's adapter returns is an Attachment; a null item is ignored.
        Attachment attachment = (Attachment) parent.getAdapter().getItem(position);
        if (null != attachment){
            getQiniuUrl(attachment);
        } 
    }

    private void getQiniuUrl(final Attachment attachmentd){
        if (attachmentd != null){
            // The dialog is hidden in the callback, whatever the outcome.
            showLoadingDialog("获取资产信息");
            AssetService.getInstance().getQiniuUrl(attachmentd.contentUrl, attachmentd.fileName, new EweiCallBack.RequestListener<String>() {
                @Override
                public void requestInfo(String result, boolean isNetSuccess, boolean isRequestSuccess) {
                    hideLoadingDialog();
                    // With a null or empty result only the dialog is hidden. Otherwise the
                    // contentUrl of the Attachment instance taken from the adapter is overwritten
                    // before that instance is passed to AttachmentActivity.
                    if (!TextUtils.isEmpty(result)){
                        attachmentd.contentUrl = result;
                        Intent intent = new Intent(getActivity(), AttachmentActivity.class);
                        intent.putExtra("attachment_info", attachmentd);
                        intent.putExtra("is_all_url", true);
                        intent.putExtra("isDelete", false);
                        startActivity(intent);
                    }
                }
            });
        }
    }

}
