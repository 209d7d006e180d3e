/*
 * Lists the tickets of one ticket view passed in through the intent, with paging, pull-to-refresh
 * and a search box. Every request carries the page held in mLoadPage and an optional search key.
 * Text edits and pull-down reset the page to 1, pull-up raises it, and a failed request lowers it.
 * Network callbacks post a Message to uiHandler, which hides the waiting crouton, ends the refresh
 * animation and then either replaces or appends the adapter's tickets. Tapping a row opens the
 * ticket screen, and a result flag from it reloads from page 1.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CustomerServiceEventListAdapter;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.ClearEditText;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.LatestRequestCallBack;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 移动客服工单列表--事件列表页面
 *
 */
@SuppressWarnings({"ConstantConditions"})
public class CustomerServiceEventListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextWatcher,
        PullToRefreshBase.OnRefreshListener2<ListView>, NetAsynHttpRequestCallBack {
    private  static final String LOG_TAG = CustomerServiceEventListActivity.class.getSimpleName();
    // Intent extra holding the ViewTicket. onCreate reads its title, id and filter without a null
    // check, so callers must supply it.
    public static final String INTENT_VIEW_TICKET = "viewTicket";

    private PullToRefreshListView mPullToRefreshListView;
    private CustomerServiceEventListAdapter mEventListAdapter;
    private ViewTicket mViewTicket;
    private int mLoadPage = 1;
    private ClearEditText mClearEdit;
    // Only the answer to the latest list request is handled.
    private final LatestRequestCallBack mListRequests = new LatestRequestCallBack(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);

        setCenterTitle();

        //显示等待提示
        Configuration queryParseNode = new Configuration.Builder().setDuration(1000000).build();
        showCustomViewCrouton(new CustomViewCrouton(this), queryParseNode);

        mClearEdit = (ClearEditText) findViewById(R.id.filter_edit_1);
        mClearEdit.addTextChangedListener(this);

        mViewTicket = (ViewTicket) this.getIntent().getSerializableExtra(INTENT_VIEW_TICKET);

        initCustomerServiceEventListControl();

        //设置显示LEFT
        replaceActionBarImage(R.drawable.back);
        // A positive result is used as a string resource id for the title; otherwise the view's
        // own title text is shown as is.
        int id = ValidateUtility.getTicketViewTitle(mViewTicket.getTitle());
        if (id > 0)
            showTitle(id);
        else
            showTitle(mViewTicket.getTitle());
        getUserWorkOrderInformation();
    }

    //初始化客服事件列表控制
    private void initCustomerServiceEventListControl() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_content_event_list);
        // The adapter starts with no data; the first successful page-1 reply fills it through
        // setTicketDatas.
        mEventListAdapter = new CustomerServiceEventListAdapter(this, null);
        mPullToRefreshListView.getRefreshableView().setAdapter(mEventListAdapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        // The proxy calls with (false, true) relabel only the pull-up end.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied field resets to page 1 and reloads without a key. Typed text searches from
        // page 1 too, so its results replace the list.
        if (s.length() == 0) {
            mLoadPage = 1;
            getUserWorkOrderInformation();
        }else if (s.length() > 0) {
            mLoadPage = 1;
            // Every keystroke sends a request, so replies for shorter, older text are dropped in
            // favour of the newest one.
            getUserWorkOrderInformation(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Click positions are one higher than adapter indices, so a tap on position 1 opens
        // adapter item 0, and that same index is passed on as position.
        Ticket item = (Ticket) mEventListAdapter.getItem(position-1);
        Intent intent = new Intent(this, WorkorderConsultionActivity.class);
        intent.putExtra("ticket", item);
        intent.putExtra("position", position - 1);
        // The whole loaded list is passed along as Gson JSON, and position points into it.
        intent.putExtra("tickets", new Gson().toJson(mEventListAdapter.getAllItem()));
        intent.putExtra("single",1023);
        startActivityForResult(intent,WorkorderConsultionActivity.WORKORDER_CONSULTION_REQUESTCODE);
    }

    private void getUserWorkOrderInformation() {
        ImmutableMap<String, Object> uriVariables = ImmutableMap.<String, Object>of("viewId", mViewTicket.getId());
        String url = ValidateUtility.replaceUrlExpression(uriVariables, "/api/ticket_list.json");
        mNetWorkRequest.get(url, getUserWorkOrderRequestParams(), mListRequests.next());
    }

    private void getUserWorkOrderInformation(String key){
        ImmutableMap<String, Object> uriVariables = ImmutableMap.<String, Object>of("viewId", mViewTicket.getId());
        String url = ValidateUtility.replaceUrlExpression(uriVariables, "/api/ticket_list.json");
        NetWorkRequestParams requestParams = getUserWorkOrderRequestParams();
        // The key is trimmed, so typed text of only spaces is sent as an empty key. The pull
        // handlers treat the same text as no key at all.
        requestParams.put("key",key.trim());
        mNetWorkRequest.get(url, requestParams, mListRequests.next());
    }

    private NetWorkRequestParams getUserWorkOrderRequestParams(){
        // Sends the page as a string, 20 tickets per page, the view's filter and sort createdAt:1.
        // A fresh params object is built on each call, so a key added for one search never reaches
        // the next request.
        return new NetWorkRequestParams("_page",String.valueOf(mLoadPage),"_count","20","_filter",mViewTicket.getFilter(),"_sort","createdAt:1");
    }


    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseBody) {
        // A null body posts nothing, so the list, the page counter and the indicators stay as they
        // are.
        if (Optional.fromNullable(responseBody).isPresent()) {
            Bundle mBundle = new Bundle();
            mBundle.putString("data", responseBody.toString());
            // uiHandler is created with the activity on the main thread and is bound to its
            // looper, so the reply is handled there whatever thread calls back.
            Message msg = new Message();
            msg.what = 0;
            msg.setData(mBundle);
            uiHandler.sendMessage(msg);
        }

    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getData returns an empty Bundle for a message without data, so for case 1 rspJson is
            // simply null and is not used.
            Bundle data = msg.getData();
            String rspJson = data.getString("data");
            switch (msg.what) {
                case 0: {
                    hideCustomView();
                    mPullToRefreshListView.onRefreshComplete();
                    ResultCodeObject<Map<String, Object>> resultCodeJson = parsingMapObjectjson(rspJson);
                    boolean isNotNull = Optional.fromNullable(resultCodeJson).isPresent();
                     // Only status "0" is taken as success. Any other status, or a reply that
                     // fails to parse, goes to abnormalInformationProcessing with the
                     // error_description key.
                     if (isNotNull && resultCodeJson.getStatus().equals("0")) {
                         // The tickets entry is an already-parsed map value, so it is written back
                         // to JSON and read again as List<Ticket>. A null list becomes an empty
                         // one.
                         String userJson = GJsonManagement.getInstance().toJson(resultCodeJson.getResult().get("tickets"));
                         TypeToken<List<Ticket>> type = new TypeToken<List<Ticket>>() {
                         };
                         List<Ticket> ticket = GJsonManagement.getInstance().fromJson(userJson, type);
                         fillEngineersWorkAdapterData(ticket != null ? ticket : new ArrayList<Ticket>());
                     } else{
                         abnormalInformationProcessing(rspJson, "error_description");
                     }
                    break;
                }
                case 1:{
                    // Undoes the pull-up step, so the next pull-up asks for the same page: a
                    // failed page 3 leaves mLoadPage at 2. Page 1 is never lowered.
                    if (mLoadPage > 1) {
                        mLoadPage--;
                    }
                    mPullToRefreshListView.onRefreshComplete();
                    hideCustomView();
                    showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
                    break;
                }
            }
        }
    };

    /**
     * 填充列表适配器数据
     *
     * @param tickets
     */
    private void fillEngineersWorkAdapterData(List<Ticket> tickets) {
        // Page 1 replaces the whole list and sets mWhetherThereAreMore to true. A later page is
        // appended instead, and the flag turns false when that page is empty, e.g. page 4 with 0
        // tickets appends nothing and sets it false.
        mWhetherThereAreMore = mLoadPage == 1;
        if (mWhetherThereAreMore) {
            mEventListAdapter.setTicketDatas(tickets);
        } else {
            // 上拉加载更多
            mWhetherThereAreMore = tickets.size() > 0;
            mEventListAdapter.setTicketMoreDatas(tickets);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a result Intent nothing happens, and super.onActivityResult is not called
        // either.
        if(Optional.fromNullable(data).isPresent()) {
            switch (requestCode) {
                case WorkorderConsultionActivity.WORKORDER_CONSULTION_REQUESTCODE:
                    // Only a true extra under this key triggers the reload, which restarts from
                    // page 1 and keeps the current search text.
                    boolean consulting = data.getBooleanExtra("WorkorderConsultionActivity", false);
                    if (consulting) {
                        mPullToRefreshListView.setRefreshing(false);
                        mPullToRefreshListView.setRefreshing();
                        // The pull-to-refresh library only shows the refreshing state; the reload is started by hand.
                        onPullDownToRefresh(mPullToRefreshListView);
                        EngineersWorkFragment.sIsRefresh = true;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The last-updated label shows the date and time of this pull in abbreviated form.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A pull-down always restarts from page 1 but keeps the current search text; text that
        // trims to empty counts as no key.
        mLoadPage = 1;
        String editText = mClearEdit.getText().toString();
        if("".equals(editText.trim())){
            getUserWorkOrderInformation();
        }else{
            getUserWorkOrderInformation(editText);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The page is raised before the request, and the handler lowers it on failure. A page that
        // comes back empty still stays the current page, so the next pull-up asks for the one
        // after it.
        mLoadPage++;
        String editText = mClearEdit.getText().toString();
        if("".equals(editText.trim())){
            getUserWorkOrderInformation();
        }else{
            getUserWorkOrderInformation(editText);
        }
    }
}
