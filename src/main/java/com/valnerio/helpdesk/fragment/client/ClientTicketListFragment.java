/*
 * Lists the tickets of one customer, or of a customer group when the host's intent holds no
 * customer id, page by page in a pull-to-refresh list. Loading runs as a chain: onCreateView first
 * fetches the ticket-scope custom fields. Only a good response holding at least one field records
 * the priority options and then requests the first ticket page. Both responses arrive in one
 * callback, told apart by URL, and each ticket page has its priority values swapped for the option
 * names before display. A type-3 EventBus notification changes one listed ticket's priority in
 * place.
 */
package com.valnerio.helpdesk.fragment.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.ClientTicketListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.CustomFieldResult;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketListResult;
import com.valnerio.helpdesk.fragment.base.ScrollFragment;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.xlistview.XListView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ClientTicketListFragment extends ScrollFragment implements NetAsynHttpRequestCallBack,
                                                                        XListView.IXListViewListener,
                                                                        AdapterView.OnItemClickListener {
    /**
     * Assigned in onAttach with a cast, so the host must be a BaseActivity; onCreateView reads its
     * intent through it.
     */
    private BaseActivity mBaseActivity;
    private XListView mTicketList;
    private ClientTicketListAdapter mTicketListAdapter;
    /**
     * Read from the host intent. mUserId takes precedence over mUserGroupId in requestTicketList,
     * and with both null no ticket request is sent.
     */
    private String mUserId;
    private String mUserGroupId;

    /**
     * mPage is the page last requested, starting at 1. mCount is the page size and mTotal the
     * server total from the last good ticket page.
     */
    private int mPage = 1;
    private int mCount = 10;
    private int mTotal = 0;

    /**
     * Priority options, mapping each value to a display name, taken from the custom field whose
     * system key is priority; empty until that response is parsed.
     */
    private List<NameValuePair> mPriorityList = new ArrayList<>();

    public interface ITicketNumber {
        void OnGetTicketNumber(int number);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's returned view is discarded; this fragment inflates and returns its own
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        // Paired with the unregister in onDestroyView, so priority updates reach the list only
        // while it exists.
        EventBus.getDefault().register(this);

        View rootView = inflater.inflate(R.layout.fragment_client_ticket_list, null);
        initControl(rootView);

        // The ids come from the host intent rather than fragment arguments, and they are set
        // before the load chain starts below.
        mUserId = mBaseActivity.getIntent().getStringExtra("userId");
        mUserGroupId = mBaseActivity.getIntent().getStringExtra("userGroupId");

        // Starts the load chain; the ticket list itself is requested from the custom field
        // response.
        requestCustomFieldList();


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseActivity = (BaseActivity) activity;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventBusNotify) {
        // Type 3 carries a Ticket in obj, and its priority is copied onto the listed ticket with
        // the same id. Other types are ignored.
        switch (eventBusNotify.type) {
            case 3:
                Ticket ticket = (Ticket)eventBusNotify.obj;
                updateTicketPriority(ticket.id, ticket.priority);
                break;
        }
    }

    /**
     * Updates only the first ticket whose id equals the given one, then redraws; with no match
     * nothing changes. The priority is stored as received, without passing through
     * replacePriorityContent.
     */
    private void updateTicketPriority(Integer id, String priority) {
        List<Ticket> tickets = mTicketListAdapter.getList();
        for (Ticket ticket : tickets) {
            if (ticket.id.equals(id)) {
                ticket.priority = priority;
                mTicketListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initControl(View view) {
        mTicketList = (XListView) view.findViewById(R.id.xlv_client_ticket);
        mTicketList.setPullLoadEnable(false);
        mTicketListAdapter = new ClientTicketListAdapter(mBaseActivity);
        mTicketList.setAdapter(mTicketListAdapter);
        mTicketList.setXListViewListener(this);
        mTicketList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);

        // The adapter index is one less than the list position. The ticket opens in the
        // consultation screen by its id, with no result expected.
        Ticket ticket = mTicketListAdapter.getItem(position-1);
        if (Optional.fromNullable(ticket).isPresent()) {
            Intent intent = new Intent(getActivity(), WorkorderConsultionActivity.class);
            intent.putExtra("ticketId", ticket.id.toString());
            startActivity(intent);
        }

        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        requestTicketList();
    }

    private void cancelLoadUI() {
        mTicketList.stopRefresh();
        mTicketList.stopLoadMore();
        mTicketList.setRefreshTime("刚刚");
    }

    @Override
    public void onLoadMore() {
        // With mCount 10 and mTotal 25, page 2 moves to page 3, while page 3 only stops the
        // spinner after a second. A zero total reloads page 1.
        if (mPage * mCount < mTotal) {
            ++mPage;
            requestTicketList();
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
            requestTicketList();
        }
    }

    private void requestTicketList() {
        //[客户详情]//
        if (Optional.fromNullable(mUserId).isPresent()) {
            NetWorkRequestParams params = new NetWorkRequestParams("_page", mPage, "_count", mCount);
            String url = Utils.replaceURL("/api/v1/customers/{userId}/tickets.json", mUserId);
            mBaseActivity.mNetWorkSendRequest.get(url, params, this);
        }
        //[客户组]//
        else if (Optional.fromNullable(mUserGroupId).isPresent()) {
            String condition = String.format("{\"userGroupId\":%1$s}", mUserGroupId);
            NetWorkRequestParams params = new NetWorkRequestParams("_page", mPage, "_count", mCount, "conditions", condition);
            mBaseActivity.mNetWorkSendRequest.get("/api/v1/tickets/multi_condition.json", params, this);
        }
    }

    private void requestCustomFieldList() { //获取自定义字段列表
        String include = "systemFieldKey,customFieldOptions";
        // Asks for the ticket-scope custom fields with their system keys and options, on page 1
        // with a count of zero.
        NetWorkRequestParams params = new NetWorkRequestParams("_page", 1,
                                                            "_count", 0,
                                                            "scope", "ticket",
                                                            "include_fields", include);
        mBaseActivity.mNetWorkSendRequest.get("/api/v1/custom_fields.json", params, this);
    }

    private void setPriorityList(List<CustomField> customFields) {
        // Stops at the first field keyed "priority" and parses its options as a JSON list of name
        // and value pairs. On a syntax error the trace is printed and the earlier list, empty at
        // first, is kept.
        for (CustomField cf : customFields) {
            if (!Strings.isNullOrEmpty(cf.systemFieldKey)
                    && cf.systemFieldKey.equals("priority")) {
                TypeToken<List<NameValuePair>> tt = new TypeToken<List<NameValuePair>>() {
                };
                try {
                    mPriorityList = new Gson().fromJson(cf.customFieldOptions, tt.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void replacePriorityContent(List<Ticket> tickets) {
        // Each ticket's priority is compared with every option's value and replaced by that
        // option's name on a match. For example, an option with value "2" and name "High" turns
        // priority "2" into "High".
        if (Optional.fromNullable(mPriorityList).isPresent()) {
            for (Ticket ticket : tickets)
                for (NameValuePair nv : mPriorityList)
                    if (nv.value.equals(ticket.priority))
                        ticket.priority = nv.name;
        }
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers, Object content) {
        cancelLoadUI();

        if (!Optional.fromNullable(content).isPresent())
            return;

        ResultCodeObject<Map<String, Object>> resultObject = mBaseActivity.parsingHttpResultToMap(content.toString());
        // An unparsable body or a status other than "0" is an error for either request: a page
        // above 1 is stepped back, and the raw content goes to the host's error display.
        if (!Optional.fromNullable(resultObject).isPresent()
                || !resultObject.status.equals("0")) {
            if (mPage > 1)
                --mPage;
            mBaseActivity.showHttpErrorDescription(content.toString());
            return;
        }

        // The URL tells the two requests apart, and any other URL is read as a ticket page. An
        // empty custom field list requests no tickets.
        if (netWorkAnalyticalParameters.getUrl().equals("/api/v1/custom_fields.json")) {
            CustomFieldResult cfResult = mBaseActivity.parsingHttpResultToT(content.toString(), CustomFieldResult.class);
            if (Optional.fromNullable(cfResult).isPresent() && cfResult.customFields.size() > 0) {
                setPriorityList(cfResult.customFields);
                requestTicketList();
            }
        } else {
            TicketListResult tlResult = mBaseActivity.parsingHttpResultToT(content.toString(), TicketListResult.class);
            if (!Optional.fromNullable(tlResult).isPresent())
                return;

            mTotal = tlResult._total;
            // Load-more is enabled only when the total exceeds one page. A host implementing
            // ITicketNumber then receives the total.
            if (mTotal <= mCount) {
                mTicketList.setPullLoadEnable(false);
            } else {
                mTicketList.setPullLoadEnable(true);
            }

            if (mBaseActivity instanceof ITicketNumber)
                ((ITicketNumber)mBaseActivity).OnGetTicketNumber(mTotal);

            // Priority names are filled in before the rows reach the adapter; page 1 goes to
            // addList and later pages go to appendList.
            replacePriorityContent(tlResult.tickets);

            if (mPage > 1)
                mTicketListAdapter.appendList(tlResult.tickets);
            else
                mTicketListAdapter.addList(tlResult.tickets);
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        cancelLoadUI();
        // Steps back so the next load-more requests the failed page again; page 1 stays at 1.
        if (mPage > 1)
            --mPage;
        mBaseActivity.showNetworkAnomalyDescription();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports whether the ticket list itself can still scroll in the given direction.
        return mTicketList.canScrollVertically(direction);
    }
}
