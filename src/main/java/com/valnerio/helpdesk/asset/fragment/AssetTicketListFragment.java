/*
 * Shows a paged list of the tickets related to one asset. A tap opens WorkorderConsultionActivity
 * for the ticket, and a long press offers to remove the relation. The asset id flows from
 * newInstance through the arguments to onCreate, and initView wires the NetWorkList's refresh,
 * load-more, item click, long click and no-network retry. requestTicketList sends one request at a
 * time, guarded by isGetData, and its callback passes results to resolveData, which fills or
 * extends the adapter and advances mPage. After a returning ticket screen or a successful unlink,
 * onRefresh reloads from page 1.
 */
package com.valnerio.helpdesk.asset.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetTicketListAdapter;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetTicket;
import com.valnerio.helpdesk.entity.asset.AssetTicketList;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;

/**
 * 资产关联工单列表
 */

public class AssetTicketListFragment extends BaseFragment implements AdapterView.OnItemClickListener, NetWorkList.OnLoadListener,AdapterView.OnItemLongClickListener {

    private NetWorkList mTicketList;
    private AssetTicketListAdapter mTicketListAdapter;
    /**
     * Next 1-based page to request; reset by onRefresh and incremented by resolveData after each
     * delivered list.
     */
    private int mPage = 1;
    private int mCount = 20;
    /**
     * True from sending a request until cancelLoadUI runs in its callback; while set,
     * requestTicketList only shows a wait toast.
     */
    private boolean isGetData = false;

    private Integer mAssetId;
    private static final String ASSET_ID = "asset_id";

    /**
     * The confirmation dialog is created on first use and then reused for every long press.
     */
    private ComAlertDialog relateDialog;

    /**
     * putInt unboxes assetId, so a null id throws a NullPointerException.
     */
    public static AssetTicketListFragment newInstance(Integer assetId) {
        AssetTicketListFragment fragment = new AssetTicketListFragment();
        Bundle args = new Bundle();
        args.putInt(ASSET_ID, assetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Becomes -1 when the key is missing, and stays null without arguments.
            mAssetId = getArguments().getInt(ASSET_ID,-1);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_xlist_list_ticket;
    }

    @Override
    protected void initView(View view) {
        mTicketList = (NetWorkList) view.findViewById(R.id.xlv_xlistview_list);
        // Load-more is off until a non-empty page arrives.
        mTicketList.setPullLoadEnable(false);
        mTicketListAdapter = new AssetTicketListAdapter(getActivity());
        mTicketList.setAdapter(mTicketListAdapter);

        mTicketList.setOnLoadListener(this);
        mTicketList.setOnItemClickListener(this);
        mTicketList.setOnItemLongClickListener(this);

        // The retry reuses the current mPage rather than resetting it through onRefresh.
        mTicketList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTicketList();
            }
        });
    }

    public void getData() {
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the list's adapter returns AssetTicket items; a null item is ignored.
        AssetTicket ticket = (AssetTicket) parent.getAdapter().getItem(position);
        if (ticket != null) {
            Intent intent = new Intent(getActivity(), WorkorderConsultionActivity.class);
            intent.putExtra("ticketId", ticket.getIdString());
            // Request code 0; when the ticket screen returns, onActivityResult reloads the list
            // from page 1.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onRefresh() {
        // 加载数据
        if (!isGetData) mPage = 1;
        requestTicketList();
    }

    private void cancelLoadUI() {
        isGetData = false;
        mTicketList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        // 加载数据
        requestTicketList();
    }


    private void requestTicketList() {
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        }else {
            isGetData = true;
        }
        mTicketList.showLoadingDialog();
        AssetService.getInstance().listAssetRelatedTickets(mAssetId, new Page(mPage, mCount), new EweiCallBack.RequestListener<AssetTicketList>() {
            @Override
            public void requestInfo(final AssetTicketList result, boolean isNetSuccess, boolean isRequestSuccess) {
                // The flag is cleared before any branch, so null or failed responses still unblock
                // the next request.
                cancelLoadUI();
                // On page 1, a network failure or null result shows the no-network view, a
                // recordCount of 0 shows the empty view, and other non-empty results hide the
                // status view and fill the list.
                if (mPage == 1) {
                    if (!isNetSuccess || result == null) {
                        mTicketList.showNoNetWork();
                    }
                    if (result != null && result.recordCount == 0) {
                        mTicketList.showNoData(2);
                        mTicketList.showNetMsg("没有关联工单");
                    } else if(result != null && !result.empty){
                        mTicketList.hideNetWork();
                        resolveData(result);
                    }
                    return;
                }else {
                    // Later pages with a null or empty result are dropped, so mPage stays and the
                    // next load-more retries that page.
                    if (result != null && !result.empty){
                        resolveData(result);
                    }
                }
            }
        });
    }



    /**
     * 处理数据
     */
    private void resolveData(AssetTicketList result) {
        if (result == null || result.list == null) {
            return;
        }
        // Load-more is enabled for every page that is not marked empty.
        if (result.empty) {
            mTicketList.setPullLoadEnable(false);
        } else {
            mTicketList.setPullLoadEnable(true);
        }
        // Page 1 replaces the list through addList and later pages are appended. For example,
        // Page(1,20) leads to mPage 2, and a load-more with Page(2,20) appends and leads to mPage
        // 3.
        if (mPage == 1) {
            if (mTicketListAdapter != null && result.list != null) {
                mTicketListAdapter.addList(result.list);
            }
        } else {
            if (mTicketListAdapter != null && result.list != null) {
                mTicketListAdapter.appendList(result.list);
            }
        }
        mPage++;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //刷新工单
        onRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param direction -1表示向上，1表示向下
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // False before initView assigns mTicketList.
        return mTicketList != null ? mTicketList.getListView().canScrollVertically(direction) : false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's data when the fragment is destroyed.
        if (mTicketListAdapter != null) mTicketListAdapter.removeAll();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so a normal click does not also fire; a null
        // item returns false.
        AssetTicket ticket = (AssetTicket) parent.getAdapter().getItem(position);
        if(ticket != null){
            showDeleteTicketDialog(ticket);
            return true;
        }else {
            return false;
        }
    }

    /**
     * 解除关联弹窗
     */
    private void showDeleteTicketDialog(final AssetTicket ticket){
        // Cancel and confirm texts are set once, when the dialog is created.
        if(relateDialog == null){
            relateDialog = new ComAlertDialog(getActivity())
                    .setCancelText("取消").setConfirmText("确定");
        }
        String subjectStr = ticket.subject;
        // Subjects longer than 10 characters are cut to their first 10 characters plus "...", so a
        // 15-character subject shows 10 characters and the dots. A null subject stays null, and
        // string concatenation then writes "null" into the title.
        if(!TextUtils.isEmpty(ticket.subject) && ticket.subject.length() > 10){
            subjectStr = ticket.subject.substring(0,10) + "...";
        }
        relateDialog.setTitleName("确定取消与工单“" + subjectStr + "”的关联吗？");
        // The listener is replaced on every show, so confirm always acts on the ticket that was
        // just long-pressed.
        relateDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relateDialog.dismiss();
                deleteRelateTicket(ticket.id);
            }
        });
        relateDialog.show();
    }

    /**
     * 解除关联
     */
    private void deleteRelateTicket(Integer ticketId){
        // The loading dialog is hidden in the callback, whatever the outcome.
        showLoadingDialog("");
        AssetService.getInstance().deleteRelateTicket(mAssetId, ticketId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object result, boolean isNetSuccess, boolean isRequestSuccess) {
                hideLoadingDialog();
                // Only isNetSuccess decides the outcome. On success the toast is followed by
                // onRefresh, which reloads from page 1 unless another request is still running.
                if(isNetSuccess){
                    showToast("取消关联成功！");
                    onRefresh();
                }else {
                    showToast("关联失败，请重试！");
                }
            }
        });
    }
}
