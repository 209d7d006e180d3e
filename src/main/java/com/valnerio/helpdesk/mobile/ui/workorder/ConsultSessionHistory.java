/*
 * Shows the log of one chat session, loaded page by page from the server into a pull-down list.
 * onCreate resolves the chat id, wires the list and requests page 1. Each pull-down calls
 * onRefresh, which raises mMessagePage and requests the next page. Replies come back through
 * sendSuccessMessage or sendFailureMessage, and cancelRefresh undoes the page step when a pulled
 * page fails. Pull-up loading is switched off, so onLoadMore stays empty.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.ConsultSessionHistoryAdapter;
import com.valnerio.helpdesk.mobile.entity.ChatLog;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.EweiPullDownRefresh;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 浏览查看指定ID的历史聊天交流信息页
 */
public class ConsultSessionHistory extends BaseActivity implements NetAsynHttpRequestCallBack, EweiPullDownRefresh.IEweiListViewListener {

    /**
     * Intent extra key checked first for the chat id; its value is read as a plain Object, so any
     * extra type is accepted.
     */
    public static final String SCHAT_LOG_ID_KEY = "chat_log";

    private ConsultSessionHistoryAdapter mAdapter;
    private EweiPullDownRefresh mListView;
    /**
     * One-based page number sent as _page. It equals 1 only for the first load from onCreate,
     * because every pull-down raises it before requesting.
     */
    private int mMessagePage = 1;
    private Object mChatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_session_history);
        mChatId = getIntent().getExtras().get(SCHAT_LOG_ID_KEY);
        if (mChatId == null) {
            // 其他版本的调用方传 chatId
            mChatId = getIntent().getStringExtra("chatId");
        }
        mListView = (EweiPullDownRefresh) findViewById(R.id.chat_log_list);
        mAdapter = new ConsultSessionHistoryAdapter(ConsultSessionHistory.this,  new ArrayList<ChatLog>(), mNetWorkRequest);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(false); //无上拉刷新
        mListView.setPullRefreshEnable(true);// 下拉刷新
        mListView.setEweiListViewListener(this);
        mListView.setDividerHeight(0);
        setCenterTitle();
        showTitle(String.format(getString(R.string.chat_user_message), mChatId));
        replaceActionBarImage(R.drawable.back);
        getChatLogWithLatestData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getChatLogWithLatestData() {
        // Ten log entries per page, sorted by createdAt:1. The {id} placeholder in the path is
        // filled from mChatId before the GET is sent.
        NetWorkRequestParams params = new NetWorkRequestParams("_page", mMessagePage, "_count", "10", "_sort", "createdAt:1");
        ImmutableMap<String, Object> uriParams = ImmutableMap.<String, Object>of("id", mChatId);
        String url = "/api/chat/{id}/log.json";
        url = ValidateUtility.replaceUrlExpression(uriParams,url);
        mNetWorkRequest.get(url, params, this);
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
       return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,this, url);
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseBody) {
        if(Optional.fromNullable(responseBody).isPresent()) {
            String json = parsingResultCodeStatus(responseBody.toString());
            String chatLogJson = parsingResultObjectjson(responseBody.toString(), "chatLogs");
            TypeToken<List<ChatLog>> type = new TypeToken<List<ChatLog>>() {
            };

            List<ChatLog> chatLogs = GJsonManagement.getInstance().fromJson(chatLogJson,type);

            boolean isNotNull = Optional.fromNullable(chatLogs).isPresent();
            // Only status "0" with a parsed list counts as success; any other reply goes through
            // cancelRefresh.
            if (isNotNull && json.equals("0")  && Optional.fromNullable(mAdapter).isPresent()) {
                mAdapter.setListMessageChatAdapter(chatLogs);
                // Page 1 is the load from onCreate, which started no pull indicator, so only later
                // pages stop the refresh. setSelection moves to the index equal to the count just
                // received, e.g. 10 after a full page.
                if (mMessagePage != 1) {
                    mListView.stopRefresh();
                    mListView.setSelection(chatLogs.size());
                }
            } else {
                cancelRefresh();
            }
        } else {
            cancelRefresh();
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A failed request rolls back the page step the same way an unusable reply does, then
        // shows an alert.
        cancelRefresh();
        showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
    }

    private void cancelRefresh() {
        // On page 1 nothing is undone, so the counter never drops below 1. If page 3 fails, the
        // counter goes back to 2 and the next pull asks for page 3 again.
        if (mMessagePage != 1) {
            mListView.stopRefresh();
            mMessagePage--;
        }
    }

    @Override
    public void onRefresh() {
        // The page is raised before the request, and cancelRefresh lowers it again if that request
        // fails.
        mMessagePage++;
        getChatLogWithLatestData();
    }

    @Override
    public void onLoadMore() {

    }
}
