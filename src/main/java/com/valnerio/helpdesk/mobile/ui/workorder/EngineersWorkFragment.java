/*
 * Shows the help-desk ticket views as a pull-to-refresh list under a pie-chart header, first from
 * the views stored in the local ORMLite database and then from the server's answer. Pull-down,
 * onStart with sIsRefresh set, and reaching the last row all go through
 * getUserWorkOrderInformation, which fetches one page of views. sendSuccessMessage parses and
 * orders the answer and hands it to fillEngineersWorkAdapterData, which replaces or appends
 * depending on mLoadPage. The new-work-order menu item shares the same callback, so responses are
 * told apart by request URL, and the menu is offered only while the user holds the ticket_create
 * permission.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.EngineersWorkListViewAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpPermissions;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.RspResult;
import com.valnerio.helpdesk.mobile.entity.TicketCustomField;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.ui.workorder.service.NewWorkOrderActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.dao.Dao;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Engineers Work Order
 */

public class EngineersWorkFragment extends CustomFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnLastItemVisibleListener, NetAsynHttpRequestCallBack {
    /**
     * Log tag used by the database helpers below.
     */
    private final static String TAG = "EngineersWorkFragment";
    /**
     * Never set true in this class; when it is true, onStart clears it and reloads page 1, so one
     * raised flag gives exactly one reload the next time the fragment starts.
     */
    public static boolean sIsRefresh = false;//not refresh list
    /**
     * Used as the offset that onItemClick subtracts from a list position to get an adapter index.
     */
    private static int sNumColumns = 2;
    private EngineersWorkListViewAdapter mEngineersWorkAdapter;//list adapter
    private PullToRefreshListView mPullToRefreshListView;
    private EngineersWorkHeaderView mEngineersWorkHeaderView;
    /**
     * One-based page to request next; 1 means a fresh load that replaces the list, and larger
     * values append to it.
     */
    private int mLoadPage = 1;
    /** True while a load-more request awaits its answer. */
    private boolean mLoadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only built while setHasOptionsMenu(true) is in effect, which
        // verifyCrateWorkorderPermissions sets from the ticket_create permission.
        inflater.inflate(R.menu.menu_sgv_ticket, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_work_order:
                // Fetches the ticket custom fields before opening the new-work-order screen. The
                // _token header comes from shared preferences with an empty-string fallback, the
                // same paging parameters as the list request are sent, and the answer arrives in
                // sendSuccessMessage under this URL.
                mBaseActivity.mNetWorkRequest.addHeader("_token", SharedPreferencesUtils.getParam(mBaseActivity, "token", "").toString());
                mBaseActivity.mNetWorkRequest.get("/api/custom_field/ticket.json", getUserWorkOrderRequestParams(), this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutById() {
        return R.layout.engineers_work_fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreateView(View view, Bundle savedInstanceState) {
        //set listview adapter
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.engineers_work_list_fragment);
        mPullToRefreshListView.setShowDividers(PullToRefreshListView.SHOW_DIVIDER_NONE);
        mPullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.mainbackground));
        // Stored views fill the header and list at once, before any network answer; on a database
        // error this is null and the header hides its chart.
        List<ViewTicket> viewTicketData = getEngineersWorkDatas();
        //listview set head data
        mEngineersWorkHeaderView = new EngineersWorkHeaderView(mBaseActivity);
        mEngineersWorkHeaderView.setChartData(viewTicketData);
        // Header and footer are added before setAdapter, which older Android versions require.
        mPullToRefreshListView.getRefreshableView().addHeaderView(mEngineersWorkHeaderView);
        mPullToRefreshListView.getRefreshableView().addFooterView(getLayoutInflater(savedInstanceState).inflate(R.layout.engineers_work_footer_view, null));
        //listview set adapter
        mEngineersWorkAdapter = new EngineersWorkListViewAdapter(mBaseActivity, viewTicketData);
        mPullToRefreshListView.getRefreshableView().setAdapter(mEngineersWorkAdapter);
        // Only pull-down is enabled; further pages are requested from onLastItemVisible instead of
        // a pull-up gesture, which is why onPullUpToRefresh does nothing.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.ewei_listview_header_hint_normal));//normal: Pull to refreshing
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.ewei_listview_header_hint_loading));//loading: loading
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.ewei_listview_header_hint_ready));//ready:Release to refreshing
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setRefreshing(false);
        mPullToRefreshListView.setRefreshing();
        // The pull-to-refresh library only shows the refreshing state here; the load is started by hand.
        onPullDownToRefresh(mPullToRefreshListView);
        // Shows or hides the options menu to match the current permission.
        verifyCrateWorkorderPermissions();
    }

    @Override
    protected void doWhileVisible() {
        verifyCrateWorkorderPermissions();
    }

    @Override
    protected void doWhileHide() {
    }

    @Override
    public void onStart() {
        // A pending refresh restarts from page 1 so the answer replaces the list rather than
        // appending to it.
        if (sIsRefresh) {
            sIsRefresh = false;
            mLoadPage = 1;
            getUserWorkOrderInformation();
        }
        verifyCrateWorkorderPermissions();
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //positions below 2 belong to the header views
        if (position >= 2 && position - sNumColumns < mEngineersWorkAdapter.getCount()) {
            //get listview item position data
            ViewTicket viewTicket = (ViewTicket) mEngineersWorkAdapter.getItem(position - sNumColumns);
            // With sNumColumns at 2, list position 2 is adapter item 0 and position 5 is item 3.
            // Only a view that has tickets opens its event list, and the whole view object is
            // passed as the viewTicket extra.
            if (viewTicket.getCount() > 0) {
                Intent viewTicketList = new Intent(getActivity(), CustomerServiceEventListActivity.class);
                viewTicketList.putExtra("viewTicket", viewTicket);
                startActivity(viewTicketList);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // Update the LastUpdatedLabel
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting to page 1 makes fillEngineersWorkAdapterData replace the list and chart
        // instead of appending.
        mLoadPage = 1;
        getUserWorkOrderInformation();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
    }

    @Override
    public void onLastItemVisible() {
        // The mLoadingMore guard keeps repeated last-item callbacks from requesting several pages
        // at once. mWhetherThereAreMore, an inherited flag, is cleared by
        // fillEngineersWorkAdapterData once a later page comes back empty.
        if (mWhetherThereAreMore && !mLoadingMore) {
            mLoadingMore = true;
            mLoadPage++;
            getUserWorkOrderInformation();
        }
    }

    /**
     * Sends the view-list request for mLoadPage with the stored token; the answer arrives in this
     * fragment's sendSuccessMessage or sendFailureMessage.
     */
    private void getUserWorkOrderInformation() {
        mBaseActivity.mNetWorkRequest.addHeader("_token", SharedPreferencesUtils.getParam(mBaseActivity, "token", "").toString());
        mBaseActivity.mNetWorkRequest.get("/api/view/ticket.json", getUserWorkOrderRequestParams(), this);
    }

    //Set request parameters found work order
    private NetWorkRequestParams getUserWorkOrderRequestParams() {
        // Asks for up to 50 views per page, for example _page=3 after two load-more steps.
        return new NetWorkRequestParams("_page", String.valueOf(mLoadPage), "_count", "50", "_sort", "position:0");
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        // The request URL travels in these parameters, which is how sendSuccessMessage tells the
        // custom-field answer from the view-list answer.
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object returned) {
        // A null body is ignored.
        if (Optional.fromNullable(returned).isPresent()) {
            if (analyticalParameters.getUrl().equals("/api/custom_field/ticket.json")) {//gets customize fields result
                TypeToken<RspResult<TicketCustomField>> mTypeToken = new TypeToken<RspResult<TicketCustomField>>() {
                };
                RspResult<TicketCustomField> result = GJsonManagement.getInstance().fromJson(returned.toString(), mTypeToken);
                // Status "0" marks success. The custom fields go to NewWorkOrderActivity as a
                // Serializable extra when present, and the screen opens without them otherwise.
                if (Optional.fromNullable(result).isPresent() && result.status.equals("0")) {//returns details of the custom field information
                    if (Optional.fromNullable(result.result).isPresent()) {
                        Intent newWorkController = new Intent(getActivity(), NewWorkOrderActivity.class);
                        newWorkController.putExtra("customField", (Serializable) result.result);
                        startActivity(newWorkController);
                    } else {
                        startActivity(new Intent(getActivity(), NewWorkOrderActivity.class));
                    }
                } else {
                    // Failures hand the raw body to abnormalInformationProcessing along with the
                    // error_description key.
                    mBaseActivity.abnormalInformationProcessing(returned.toString(), "error_description");
                }

            } else {
                // Every URL other than the custom-field one is treated as the view list. The
                // load-more flag and the refresh indicator are cleared as soon as a body arrives,
                // before parsing.
                mLoadingMore = false;
                ResultCodeObject<Map<String, Object>> resultCodeObject = mBaseActivity.parsingMapObjectjson(returned.toString());
                mPullToRefreshListView.onRefreshComplete();
                if (!Optional.fromNullable(resultCodeObject.getResult()).isPresent()) {
                    mBaseActivity.abnormalInformationProcessing(returned.toString(), "error_description");
                } else {
                    // The views entry of the result map is serialized back to JSON and parsed
                    // again so Gson can build typed ViewTicket objects.
                    String mViewTicket = GJsonManagement.getInstance().toJson(resultCodeObject.getResult().get("views"));

                    TypeToken<List<ViewTicket>> typeToken = new TypeToken<List<ViewTicket>>() {
                    };
                    List<ViewTicket> datas = GJsonManagement.getInstance().fromJson(mViewTicket, typeToken);
                    // An empty or unparseable list leaves the screen and the menu unchanged.
                    if (Optional.fromNullable(datas).isPresent() && datas.size() >= 1) {
                        List<ViewTicket> newnewViewTickets = new ArrayList<ViewTicket>();
                        for (ViewTicket ticket : datas) {
                            if (ticket.isSystemDefault()) {
                                newnewViewTickets.add(ticket);
                            }
                        }
                        // System-default views come first, in ascending position; Collections.sort
                        // is stable, so views with equal positions keep the server's order.
                        Collections.sort(newnewViewTickets, new Comparator<ViewTicket>() {
                            @Override
                            public int compare(ViewTicket lhs, ViewTicket rhs) {
                                int i = 0;
                                if (lhs.getPosition() < rhs.getPosition()) {
                                    i = -1;
                                } else if (lhs.getPosition() > rhs.getPosition()) {
                                    i = 1;
                                }
                                return i;
                            }
                        });

                        // Custom views follow the defaults and are sorted the same way. For
                        // example, defaults at positions 2 and 1 and a custom view at 0 end up as
                        // default 1, default 2, custom 0.
                        List<ViewTicket> newnewCustomViewTickets = new ArrayList<ViewTicket>();
                        for (ViewTicket ticket : datas) {
                            if (!ticket.isSystemDefault()) {
                                newnewCustomViewTickets.add(ticket);
                            }
                        }
                        Collections.sort(newnewCustomViewTickets, new Comparator<ViewTicket>() {
                            @Override
                            public int compare(ViewTicket lhs, ViewTicket rhs) {
                                int i = 0;
                                if (lhs.getPosition() < rhs.getPosition()) {
                                    i = -1;
                                } else if (lhs.getPosition() > rhs.getPosition()) {
                                    i = 1;
                                }
                                return i;
                            }
                        });

                        // datas is refilled in place with the two sorted groups, so it holds the
                        // same views in the new order.
                        datas.clear();
                        datas.addAll(newnewViewTickets);
                        datas.addAll(newnewCustomViewTickets);

                        // A status other than "0" discards the parsed list and reports the raw
                        // body instead.
                        if (!Optional.fromNullable(datas).isPresent() || !resultCodeObject.getStatus().equals("0")) {
                            mBaseActivity.abnormalInformationProcessing(returned.toString(), "error_description");
                        } else {
                            //fill adapter data
                            fillEngineersWorkAdapterData(datas);
                        }
                        // The permission is re-checked after every non-empty parse, whether it
                        // succeeded or not.
                        verifyCrateWorkorderPermissions();
                    }
                }
            }
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] returned, Throwable throwable) {
        // Stops the indicator for any failed request. For a load-more request, the page counter
        // steps back so the next last-item event asks for the same page again.
        mPullToRefreshListView.onRefreshComplete();
        if (mLoadingMore) {
            mLoadingMore = false;
            if (mLoadPage > 1) {
                mLoadPage--;
            }
        }
        // Failures show an alert crouton.
        mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
    }


    /**
     * Page 1 replaces both the list and the chart and assumes more pages exist. Later pages only
     * append to the list, and an empty later page clears the flag so onLastItemVisible stops
     * asking; for example, page 2 with 0 views sets it to false.
     */
    public void fillEngineersWorkAdapterData(List<ViewTicket> viewTickets) {
        mWhetherThereAreMore = mLoadPage == 1 ? true : false;
        if (mWhetherThereAreMore) {
            mEngineersWorkAdapter.setViewTicketDatas(viewTickets);
            mEngineersWorkHeaderView.setChartData(viewTickets);
        } else {
            mWhetherThereAreMore = viewTickets.size() <= 0 ? false : true;
            mEngineersWorkAdapter.setsetViewTicketMoreDatas(viewTickets);
        }
        mEngineersWorkAdapter.notifyDataSetChanged();
    }

    /**
     * Writes each view with createOrUpdate, so a view already stored under its id is overwritten
     * and a new one is inserted. A database error is logged and the remaining views are not
     * written.
     */
    public void saveEngineersWorkDatas(List<ViewTicket> viewTickets) {
        try {
            //save viewTicketDatas
            Dao<ViewTicket, Integer> viewTicketDao = mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getViewTicket();
            for (ViewTicket ticket : viewTickets) {
                viewTicketDao.createOrUpdate(ticket);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.i(TAG, "save viewTickDao errer [+]" + e.getLocalizedMessage());
        }
    }

    /**
     * Reads every stored view and returns null, not an empty list, when the query fails.
     */
    public List<ViewTicket> getEngineersWorkDatas() {
        List<ViewTicket> viewTickets;
        try {
            Dao<ViewTicket, Integer> viewTicketDao = mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getViewTicket();
            viewTickets = viewTicketDao.queryForAll();
        } catch (SQLException e) {
            Log.i(TAG, "get viewTickDao errer [+]" + e.getLocalizedMessage());
            viewTickets = null;
        }
        return viewTickets;
    }

    private void verifyCrateWorkorderPermissions() {
        // Shows or hides the options menu, and with it the new-work-order item.
        boolean isTicketCreate = EweiHelpPermissions.checkUserPermissons(mBaseActivity.getEweiHelpApplication().getUserPermissions(), "ticket_create");
        setHasOptionsMenu(isTicketCreate);
    }

}
