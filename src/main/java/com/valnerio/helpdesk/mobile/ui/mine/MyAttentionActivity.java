/*
 * Lists the subscriptions returned by the subscription endpoint in a pull-to-refresh list, fifty
 * per page. A tapped row opens in the detail screen, and a row is removed when the adapter calls
 * back with its position. onCreate and onRefresh ask for page 1, onLastItemVisible asks for the
 * next page, and replies arrive in sendSuccessMessage or sendFailureMessage. There is no separate
 * in-flight flag here. Instead, onLastItemVisible clears the inherited mWhetherThereAreMore before
 * requesting, which blocks repeated scrolls, and the reply sets it again. A failed later page
 * steps mLoadPage back and restores the flag, so the same page is tried again.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CommunityLessueAdapter;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.community.CommunityQuestionDetailedActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.FooterViewLoadingView;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

import org.apache.http.Header;

/**
 *  我的关注页
 * */
public class MyAttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        NetAsynHttpRequestCallBack,CommunityLessueAdapter.attentionOnClickListener{

    /** 下拉刷新列表视图 */
    private PullToRefreshListView mPullToRefreshListView;

    /** 问题数据适配器 */
    private CommunityLessueAdapter mCommunityLessueAdapter;

    /** 请求页数 */
    private int mLoadPage = 1;

    /** Loading footer shown while more pages remain */
    private FooterViewLoadingView mFooterLoadingView;

    /**
     * Sets up the list and its listeners, registers this activity for the adapter's row callback,
     * and requests page 1 directly. The adapter is built with true as its last argument.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.attention_list);
        mCommunityLessueAdapter = new CommunityLessueAdapter(this, null, mNetWorkRequest,true);
        mPullToRefreshListView.setAdapter(mCommunityLessueAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        // Shows the refresh indicator for the first load. The onRefreshComplete calls in the
        // callbacks hide it.
        mPullToRefreshListView.setRefreshing(false);
        mPullToRefreshListView.setRefreshing();
        mCommunityLessueAdapter.setAttentionOnClickListener(this);
        getUserSubscription();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * The action bar's Up item closes this screen; any other item goes on to the base class.
     */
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



    /**
     *  获取用户关注问题
     * */
    private void getUserSubscription(){
        // The page and a count of 50 are passed as Integer values here, not strings. The reply
        // reaches this object's callbacks.
        NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams("_page",Integer.valueOf(mLoadPage),"_count",Integer.valueOf(50));
        mNetWorkRequest.get("/api/subscription.json",netWorkRequestParams,this);

    }

    /**
     * Asks the network layer to parse the reply for this url with its default policy and to report
     * back to this object.
     */
    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Shows an alert and stops the refresh indicator. The rows already shown stay as they are.
        if (mLoadPage > 1) {
            // Only pages after the first are rolled back. Page 3 failing sets mLoadPage to 2 and
            // turns paging back on, so the next scroll requests page 3 again. A failed page 1
            // leaves both values as they are.
            mLoadPage--;
            mWhetherThereAreMore = true;
        }
        mPullToRefreshListView.onRefreshComplete();
        showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);// 网络连接错误
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData) {
        // When the reply is null, none of the handling below runs: there is no parsing, no
        // rollback and no onRefreshComplete call.
        Optional<Object> optional = Optional.fromNullable(responseData);
        if (optional.isPresent()) {
            String keyCodeStatus = parsingResultCodeStatus(responseData.toString());// 错误信息
            String subscriptionJsonResult = parsingResultObjectjson(responseData.toString(), "subscriptions");// 获取关注数据
            TypeToken<List<Question>> typeToken = new TypeToken<List<Question>>() {
            };
            List<Question> subscriptions = GJsonManagement.getInstance().fromJson(subscriptionJsonResult, typeToken);
            Optional<List<Question>> questionOptional = Optional.fromNullable(subscriptions);
            boolean subscriptionsIsPresent = questionOptional.isPresent();
            // An error needs both an unreadable list and a status other than "0". A null list with
            // status "0" reaches fillproblemListAdapterData as null.
            if (!subscriptionsIsPresent && !keyCodeStatus.equals("0")) {// 如果问题信息错误提示错误信息
                if (mLoadPage > 1) {
                    // Works like the failure path: page 2 failing here returns mLoadPage to 1 and
                    // turns paging back on.
                    mLoadPage--;
                    mWhetherThereAreMore = true;
                }
                mPullToRefreshListView.onRefreshComplete();
                abnormalInformationProcessing(responseData.toString(), "error_description");// 提取错误信息
            } else {
                fillproblemListAdapterData(subscriptions);
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * 刷新适配器数据
     *
     * @param subscriptions 问题数据
     */
    private void fillproblemListAdapterData(List<Question> subscriptions) {
        // Page 1 replaces the rows and keeps paging on. A later page appends its rows and keeps
        // paging on only if it is non-empty; null counts as empty and appends nothing. For
        // example, page 2 with 0 rows turns paging off and removes the footer.
        mWhetherThereAreMore = mLoadPage == 1 ? true : false;
        if (mWhetherThereAreMore) {
            mCommunityLessueAdapter.setCommunityLessuDatas(subscriptions);
        } else {
            mWhetherThereAreMore = (subscriptions != null && subscriptions.size() > 0) ? true : false;
            if (subscriptions != null) {
                mCommunityLessueAdapter.setCommunityLessuMoreDatas(subscriptions);
            }
        }
        // Nulling the reference after removal lets onLastItemVisible add a new footer later,
        // because its check counts footers.
        if (!mWhetherThereAreMore && mFooterLoadingView != null) {
            mPullToRefreshListView.getRefreshableView().removeFooterView(mFooterLoadingView);
            mFooterLoadingView = null;
        }
        mCommunityLessueAdapter.notifyDataSetChanged();
    }


    /**
     * 下拉刷新监听事件
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 设置标签
        // Only the page is reset here. The page-1 reply sets mWhetherThereAreMore back to true in
        // fillproblemListAdapterData.
        mLoadPage = 1;
        getUserSubscription();
    }

    /**
     * 滑动到底部加载更多
     */
    @Override
    public void onLastItemVisible() {
        // Clearing the flag before the request stops further end-of-list events from requesting
        // again until the reply or a failure sets it.
        if (mWhetherThereAreMore == true) {
            mLoadPage++;
            mWhetherThereAreMore = false;
            getUserSubscription();
            // The footer count is at most one before the loading footer is added and two after, so
            // the footer is added once, and only while a next page is requested.
            if (mPullToRefreshListView.getRefreshableView().getFooterViewsCount() <= 1) {
                mFooterLoadingView = new FooterViewLoadingView(this);
                mPullToRefreshListView.getRefreshableView().addFooterView(mFooterLoadingView);// 底部加载等待
            }
        }
    }

    /**
     * 条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > mCommunityLessueAdapter.getCount()) {
            return;
        }
        // Adapter rows sit one place behind list positions, so the tapped row is position - 1.
        Question question = (Question) mCommunityLessueAdapter.getItem(position - 1);
        startActivity(new Intent(this,CommunityQuestionDetailedActivity.class).putExtra("question",question));
    }

    /**
     * 适配器点击回调，移除对应条目
     *  @param position 传回来的位置
     */
    @Override
    public void OnClickListener(int position) {
        // The adapter calls back with a row position, and that row is removed from the adapter's
        // data.
        mCommunityLessueAdapter.remove(position);
    }
}
