/*
 * Shows one customer's chat log history as a paged pull-to-refresh list. onAttach keeps the host
 * BaseActivity, and onCreateView reads the userId extra, builds the list and requests page 1.
 * Refresh resets mPage to 1 and load-more advances it. Both then call requestChatLogList, whose
 * GET reports back to sendSuccessMessage or sendFailureMessage on this fragment. Those callbacks
 * stop the loading indicators and fill the adapter for the current page. When a later page fails,
 * they move mPage back by one.
 */
package com.valnerio.helpdesk.fragment.client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.ClientChatListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.ChatLogResult;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.fragment.base.ScrollFragment;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.xlistview.XListView;
import com.google.common.base.Optional;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.Map;

import org.apache.http.Header;

@NBSInstrumented
public class ClientChatListFragment extends ScrollFragment implements NetAsynHttpRequestCallBack,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so it is available when the view is built
     * and the first request goes out.
     */
    private BaseActivity mBaseActivity;

    private XListView mChatList;

    private ClientChatListAdapter mChatListAdapter;

    /**
     * Customer id taken from the host intent's "userId" extra and used in the chat log URL; null
     * if the extra is absent.
     */
    private String mUserId;

    /**
     * One-based number of the page last requested, sent as _page.
     */
    private int mPage = 1;

    /**
     * Page size, sent as _count.
     */
    private int mCount = 10;

    /**
     * Record total from the last successful response. onLoadMore compares it with mPage * mCount
     * to decide whether another page exists.
     */
    private int mTotal = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_client_chat_list, null);
        mUserId = mBaseActivity.getIntent().getStringExtra("userId");
        initControl(view);
        // Every view creation requests page 1 again, so recreating the view reloads from the
        // server.
        requestChatLogList();
        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseActivity = (BaseActivity) activity;
    }

    private void initControl(View view) {
        mChatList = (XListView) view.findViewById(R.id.xlv_client_chat);
        // Load-more stays off until a response reports more records than one page holds.
        mChatList.setPullLoadEnable(false);
        mChatListAdapter = new ClientChatListAdapter(mBaseActivity);
        mChatList.setAdapter(mChatListAdapter);
        mChatList.setXListViewListener(this);
        mChatList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click handler only wraps an empty body in trace calls.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);

        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the success handler use addList instead of appendList.
        mPage = 1;
        requestChatLogList();
    }

    /**
     * Called from both response callbacks and from the delayed load-more path. It stops both
     * indicators and labels the refresh time with the fixed text 刚刚.
     */
    private void cancelLoadUI(){
        mChatList.stopRefresh();
        mChatList.stopLoadMore();
        mChatList.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // With mCount 10 and mTotal 25, pages 1 and 2 lead to a request (10 < 25, 20 < 25). At
        // page 3, 30 is not below 25, so no request is sent.
        if (mPage * mCount < mTotal) {
            mPage = mPage + 1;
            requestChatLogList();
        } else {
            if (mTotal > 0) {
                // Nothing more to fetch: the indicator is stopped after one second, through a
                // Handler on the calling thread's Looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        cancelLoadUI();
                    }
                }, 1000);
            }else {
                // mTotal is 0 when no response has reported any records yet, so page 1 is fetched
                // again.
                mPage = 1;
                requestChatLogList();
            }
        }
    }

    /**
     * 请求聊天记录列表
     */
    private void requestChatLogList() {
        NetWorkRequestParams params = new NetWorkRequestParams("_page", mPage, "_count", mCount);
        String url = Utils.replaceURL("/api/v1/customers/{userId}/chat_logs/history.json",mUserId);
        // Sent through the activity's shared request sender, with this fragment as the callback.
        mBaseActivity.mNetWorkSendRequest.get(url, params, this);
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        // Responses are parsed with the default resolution policy, bound to the host activity and
        // the request URL.
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode,
                                   NetWorkAnalyticalParameters netWorkAnalyticalParameters,
                                   Header[] headers, Object responseBody) {

        cancelLoadUI();
        // A null body is ignored, leaving the list and mPage unchanged.
        if (Optional.fromNullable(responseBody).isPresent()) {

            // The body is parsed twice: first as a generic map to check for status "0", then into
            // ChatLogResult for the rows and total.
            ResultCodeObject<Map<String, Object>> resultBase = mBaseActivity.parsingHttpResultToMap(responseBody.toString());
            if (Optional.fromNullable(resultBase).isPresent() && resultBase.status.equals("0")) {
                ChatLogResult result = mBaseActivity.parsingHttpResultToT(responseBody.toString(), ChatLogResult.class);
                if (Optional.fromNullable(result).isPresent()) {
                    mTotal = result._total;
                    // Load-more turns on only when the total exceeds one page. With mCount 10, a
                    // total of 10 keeps it off and 11 turns it on.
                    if (mTotal <= mCount) {
                        mChatList.setPullLoadEnable(false);
                    } else {
                        mChatList.setPullLoadEnable(true);
                    }
                    // Pages after the first go to appendList; page 1, from a first load or a
                    // refresh, goes to addList.
                    if (mPage > 1) {
                        mChatListAdapter.appendList(result.chat_logs);
                    } else {
                        mChatListAdapter.addList(result.chat_logs);
                    }
                }
            } else {
                // A non-zero status undoes onLoadMore's increment, so the same page is asked for
                // next time. Page 1 is never decremented.
                if (mPage > 1) {
                    mPage = mPage - 1;
                }
                mBaseActivity.showHttpErrorDescription(responseBody.toString());
            }
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers,
                                   byte[] responseBody, Throwable error) {
        // A failure stops the indicators and rolls mPage back as a bad status does. It then shows
        // the activity's network error message.
        cancelLoadUI();
        if (mPage > 1) {
            mPage = mPage - 1;
        }
        mBaseActivity.showNetworkAnomalyDescription();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Delegates to the XListView, which exists only after onCreateView has run.
        return mChatList.canScrollVertically(direction);
    }
}
