/*
 * Pages through customers from the multi-condition customer endpoint and shows them in a
 * pull-to-refresh list. Refresh, load-more and the response callbacks share the paging state in
 * mPage, mCount and mTotal. Refresh and an EventBus notification of type 6 restart at page 1.
 * Load-more advances only while the pages already loaded cover less than the total, and a failure
 * steps the page back so the next load-more asks for it again. Tapping a row opens the customer's
 * detail screen, and an OK result from that screen removes the customer from the list.
 */
package com.valnerio.helpdesk.fragment.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valnerio.helpdesk.ClientDetailActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.ClientListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.ClientListResult;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.utility.ValueTransform;
import com.valnerio.helpdesk.widget.xlistview.XListView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows customers one page at a time, filtered by the group given to newInstance or else by the
 * host activity's "userGroupId" extra when there is one; the blacklist shows the customers that are
 * not valid, a search key those whose name holds it. The host activity must be a BaseActivity.
 */
@NBSInstrumented
public class ClientListFragment extends BaseFragment implements NetAsynHttpRequestCallBack,
                                                            XListView.IXListViewListener,
                                                            AdapterView.OnItemClickListener {
    /**
     * Set in onAttach with a cast, so the host must be a BaseActivity; onCreateView and every
     * request go through it.
     */
    private BaseActivity mBaseActivity;
    private XListView mClientList;
    private ClientListAdapter mClientListAdapter;

    /**
     * Page last requested, starting at 1. Together with the page size mCount and the server total
     * mTotal from the last good response, it decides whether load-more has another page.
     */
    private int mPage = 1;
    private int mCount = 10;
    private int mTotal = 0;

    /**
     * Filters read once in onCreateView. A null group id leaves the group out of the conditions,
     * and an empty key is not sent.
     */
    private String mUserGroupId;
    private String mKey;
    private boolean mIsBlacklist;

    /**
     * @param userGroupId 客户组 id，空时取宿主的 "userGroupId"
     * @param key         按名称搜索的关键字，空时不搜索
     * @param isBlacklist true 时列出黑名单（无效的客户）
     */
    public static ClientListFragment newInstance(String userGroupId, String key, boolean isBlacklist) {
        ClientListFragment fragment = new ClientListFragment();
        Bundle args = new Bundle();
        args.putString("userGroupId", userGroupId);
        args.putString("key", key);
        args.putBoolean("isBlacklist", isBlacklist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so type-6 reloads arrive only while
        // the view exists.
        EventBus.getDefault().register(this);

        // Missing arguments fall back to an empty bundle, so the reads below yield null or false
        // instead of throwing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // An empty or absent group argument falls back to the host intent's "userGroupId" extra,
        // which may itself be null.
        mUserGroupId = Strings.isNullOrEmpty(args.getString("userGroupId"))
                ? mBaseActivity.getIntent().getStringExtra("userGroupId") : args.getString("userGroupId");
        mKey = args.getString("key");
        mIsBlacklist = args.getBoolean("isBlacklist");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_client_list;
    }

    @Override
    protected void initView(View view) {
        initControl(view);
    }

    @Override
    protected void getData() {
        requestClientList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseActivity = (BaseActivity) activity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventBusNotify) {
        // Only type 6 is handled, by reloading from page 1; other types are ignored.
        switch (eventBusNotify.type) {
            case 6:
                mPage = 1;
                requestClientList();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initControl(View view) {
        mClientList = (XListView) view.findViewById(R.id.xlv_client_list);
        // Load-more stays off until a response reports more customers than one page holds.
        mClientList.setPullLoadEnable(false);
        mClientListAdapter = new ClientListAdapter(mBaseActivity);
        mClientList.setAdapter(mClientListAdapter);
        mClientList.setXListViewListener(this);
        mClientList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);

        // The adapter index is one less than the list position passed in; a null item opens
        // nothing.
        User user = mClientListAdapter.getItem(position-1);
        if (Optional.fromNullable(user).isPresent()) {
            Intent intent = new Intent(mBaseActivity, ClientDetailActivity.class);
            intent.putExtra("userId", user.id.toString());
            // When nested in another fragment, the parent starts the detail screen and the result
            // goes to the parent's onActivityResult; otherwise the result arrives here.
            Fragment fragment = this.getParentFragment();
            if (Optional.fromNullable(fragment).isPresent())
                fragment.startActivityForResult(intent, ValueTransform.REQUEST_CLIENT_DETAIL);
            else
                startActivityForResult(intent, ValueTransform.REQUEST_CLIENT_DETAIL);
        }

        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen acts: the returned userId is removed from the
        // list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ValueTransform.REQUEST_CLIENT_DETAIL:
                    String userId = data.getStringExtra("userId");
                    updateClientList(userId);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes only the first row whose id, as a string, equals userId, then redraws. An absent or
     * empty list returns at once, and with no match the rows stay as they are.
     */
    public void updateClientList(String userId) {
        List<User> userList = mClientListAdapter.getList();

        if (!Optional.fromNullable(userList).isPresent() || userList.size() <= 0)
            return;

        ListIterator<User> iter = userList.listIterator();

        while (iter.hasNext()) {
            User user = iter.next();

            if (userId.equals(user.id.toString())) {
                iter.remove();
                break;
            }
        }

        mClientListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        mPage = 1;
        requestClientList();
    }

    private void cancelLoadUI() {
        mClientList.stopRefresh();
        mClientList.stopLoadMore();
        mClientList.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // With mCount 10 and mTotal 25, page 2 gives 20 < 25, so page 3 is requested. Page 3 gives
        // 30, which is not below 25, so the spinner just stops after a second. With mTotal 0 the
        // first page is fetched again.
        if (mPage * mCount < mTotal) {
            ++mPage;
            requestClientList();
        } else if (mTotal > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelLoadUI();
                }
            }, 1000);
        } else {
            mPage = 1;
            requestClientList();
        }
    }

    private void requestClientList() {
        NetWorkRequestParams params = new NetWorkRequestParams("_page", mPage, "_count", mCount);

        if (Optional.fromNullable(mUserGroupId).isPresent()) {
            // The blacklist flag is inverted into "valid", so group 12 outside the blacklist gives
            // {"valid":true, "userGroupId":12}. The group id is inserted as given, without quotes.
            String condition = String.format("{\"valid\":%2$s, \"userGroupId\":%1$s}", mUserGroupId, !mIsBlacklist);
            params.put("conditions", condition);
        } else {
            params.put("conditions", String.format("{\"valid\":%1$s}", !mIsBlacklist));
        }
        if (!Strings.isNullOrEmpty(mKey))
            params.put("key", mKey);

        mBaseActivity.mNetWorkSendRequest.get("/api/v1/customers/multi_condition.json", params, this);
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers, Object content) {
        // Spinners stop on every path out of this method, whatever the outcome.
        cancelLoadUI();

        if (!Optional.fromNullable(content).isPresent())
            return;

        ResultCodeObject<Map<String, Object>> resultObject = mBaseActivity.parsingHttpResultToMap(content.toString());
        // A failed parse or a status other than "0" is an error: a page above 1 is stepped back so
        // load-more retries it, and the raw content goes to the host's error display.
        if (!Optional.fromNullable(resultObject).isPresent()
                || !resultObject.status.equals("0")) {
            if (mPage > 1)
                --mPage;
            mBaseActivity.showHttpErrorDescription(content.toString());
            return;
        }

        ClientListResult clResult = mBaseActivity.parsingHttpResultToT(content.toString(), ClientListResult.class);
        if (!Optional.fromNullable(clResult).isPresent())
            return;

        mTotal = clResult._total;
        // Load-more is enabled only when the total exceeds one page. For example, 10 customers
        // with mCount 10 keep it off.
        if (mTotal <=mCount)
            mClientList.setPullLoadEnable(false);
        else
            mClientList.setPullLoadEnable(true);

        // A host implementing IClientNumber is told the total after each good page.
        if (mBaseActivity instanceof IClientNumber)
            ((IClientNumber)mBaseActivity).OnGetClientNumber(mTotal);

        // Page 1 goes to addList and later pages go to appendList.
        if (mPage > 1)
            mClientListAdapter.appendList(clResult.customers);
        else
            mClientListAdapter.addList(clResult.customers);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        cancelLoadUI();
        // Stepping back keeps mPage at the last page that loaded, so the next load-more asks for
        // the failed page again; page 1 stays at 1.
        if (mPage > 1)
            --mPage;
        mBaseActivity.showNetworkAnomalyDescription();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports whether the customer list itself can still scroll in the given direction.
        return mClientList.canScrollVertically(direction);
    }

    public interface IClientNumber {
        void OnGetClientNumber(int number);
    }
}
