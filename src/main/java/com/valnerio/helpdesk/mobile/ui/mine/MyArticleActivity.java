/*
 * Lists the articles returned by the my_article endpoint in a pull-to-refresh list, twenty per
 * page, and opens a tapped row in the detail screen. onCreate and onRefresh ask for page 1, and
 * onLastItemVisible asks for the next page. Replies come back to this same object through
 * sendSuccessMessage or sendFailureMessage. These callbacks share mLoadPage, mLoadingMore and the
 * inherited mWhetherThereAreMore flag. A scroll raises the page and sets mLoadingMore, and each
 * reply clears mLoadingMore and lowers the page again on error. fillproblemListAdapterData
 * replaces rows for page 1, appends them for later pages, and removes the loading footer once a
 * later page comes back empty.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 *
 * 我的文章发布页面
 *
 */
public class MyArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        NetAsynHttpRequestCallBack {

    /** 下拉刷新列表视图 */
    private PullToRefreshListView mPullToRefreshListView;

    /** 话题适配器 */
    private CommunityLessueAdapter mCommunityLessueAdapter;

    /** 分页索引 */
    private int mLoadPage = 1;

    /** Whether a next-page request is pending */
    private boolean mLoadingMore;

    /** Loading footer shown while more pages remain */
    private FooterViewLoadingView mFooterLoadingView;


    /**
     * Connects the list to this activity for taps, pulls and end-of-list events, then requests
     * page 1 directly. The adapter starts with no data, and its rows arrive through
     * fillproblemListAdapterData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mine_lssue_list);
        mCommunityLessueAdapter = new CommunityLessueAdapter(this, null, mNetWorkRequest,false);
        mPullToRefreshListView.getRefreshableView().setAdapter(mCommunityLessueAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        // Shows the refresh indicator for the first load. The onRefreshComplete calls in the
        // network callbacks hide it again.
        mPullToRefreshListView.setRefreshing(false);
        mPullToRefreshListView.setRefreshing();
        getMyArticleInformation();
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
     * 获取个人文章信息
     * */
    private void getMyArticleInformation(){
        // Sends the current mLoadPage as _page and a fixed _count of 20, both as strings. The
        // reply reaches sendSuccessMessage or sendFailureMessage on this object.
        NetWorkRequestParams requestParams = new NetWorkRequestParams("_page",String.valueOf(mLoadPage), "_count", "20");
        mNetWorkRequest.get("/api/my_article.json", requestParams, this);
    }

    /**
     * Asks the network layer to parse the reply for this url with its default policy and to report
     * back to this object.
     */
    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
    }

    /**
     * 网络请求失败
     */
    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Ends the refresh and shows an alert. The list keeps the rows it already has.
        if (mLoadingMore) {
            // Only a failed next-page request undoes the increment from onLastItemVisible, so the
            // next scroll asks for the same page again. For example, page 3 failing leaves
            // mLoadPage at 2.
            mLoadPage--;
        }
        mLoadingMore = false;
        mPullToRefreshListView.onRefreshComplete();
        showCroutonMessage(R.string.network_errer,Style.ALERT,Configuration.DEFAULT);
    }

    /**
     *
     * 网络请求成功
     */
    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData) {
        // The flag is copied and cleared before parsing, so any reply lets onLastItemVisible
        // request again. The saved copy decides whether the page is rolled back.
        boolean wasLoadingMore = mLoadingMore;
        mLoadingMore = false;
        // responseData must be non-null here, because toString() is called on it before any check.
        String keyCodeStatus = parsingResultCodeStatus(responseData.toString());// 错误信息
        String articleJsonResult = parsingResultObjectjson(responseData.toString(), "articles");// 获取文章数据
        TypeToken<List<Question>> typeToken = new TypeToken<List<Question>>(){};
        List<Question> articles = GJsonManagement.getInstance().fromJson(articleJsonResult, typeToken);
        Optional<List<Question>> questionOptional = Optional.fromNullable(articles);
        boolean articlesIsPresent = questionOptional.isPresent();
        // A reply counts as an error only when no article list could be read and the status is not
        // "0". A missing list with status "0" is handled as an empty page.
        if (!articlesIsPresent && !keyCodeStatus.equals("0")){
            if (wasLoadingMore) {
                // Rolls back the page raised by onLastItemVisible; page 2 failing this way returns
                // mLoadPage to 1.
                mLoadPage--;
            }
            mPullToRefreshListView.onRefreshComplete();
            // Passes the raw reply and the error_description key to the base class so it can
            // report the server's message.
            abnormalInformationProcessing(responseData.toString(),"error_description");
        }else {
            // Turning a missing list into an empty one means fillproblemListAdapterData never gets
            // null. On a later page, that empty list ends paging.
            fillproblemListAdapterData(articlesIsPresent ? articles : new ArrayList<Question>());
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     *  设置滑倒底部加载更过事件
     */
    @Override
    public void onLastItemVisible() {
        // Only one next-page request runs at a time: mLoadingMore blocks further end-of-list
        // events until a callback clears it, and an empty later page stops requests through
        // mWhetherThereAreMore.
        if (mWhetherThereAreMore && !mLoadingMore) {
            mLoadingMore = true;
            mLoadPage++;
            getMyArticleInformation();
        }
        // The list has at most one footer until this runs. Adding the loading footer makes the
        // count two, so it is added at most once while more pages remain.
        if (mWhetherThereAreMore && mPullToRefreshListView.getRefreshableView().getFooterViewsCount() <= 1) {
            mFooterLoadingView = new FooterViewLoadingView(this);
            mPullToRefreshListView.getRefreshableView().addFooterView(mFooterLoadingView);
        }
    }

    /**
     * 下拉刷新监听实现接口方法
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 设置标签
        // Going back to page 1 and clearing mLoadingMore makes the reply replace all rows and lets
        // scrolling ask for page 2 again.
        mLoadPage = 1;
        mLoadingMore = false;
        getMyArticleInformation();
    }



    /**
     * 条目点击事件
     *
     * @param parent
     * @param view
     *            点击的View
     * @param position
     *            点击的位置
     * @param id
     *            对应Item数据库Id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of adapter rows, so the row index is position - 1. With 20
        // rows, position 21 gives index 20, which is past the last row and is ignored.
        if (position - 1 >= mCommunityLessueAdapter.getCount()) {
            return;
        }
        Question question = (Question) mCommunityLessueAdapter.getItem(position -1);
        // Passes the tapped Question to the detail screen as the question extra.
        startActivity(new Intent(this,CommunityQuestionDetailedActivity.class).putExtra("question",question));
    }

    /**
     * 刷新适配器数据
     * @param articles 问答、文章数据
     */
    private void fillproblemListAdapterData(List<Question> articles) {
        // Page 1 always keeps paging on, even with no rows, so reaching the end still asks for
        // page 2. A later page keeps paging on only if it brought at least one row; page 4 with 0
        // rows turns it off.
        mWhetherThereAreMore = mLoadPage == 1 ? true : false;
        if (mWhetherThereAreMore) {
            mCommunityLessueAdapter.setCommunityLessuDatas(articles);
        } else {
            mWhetherThereAreMore = (articles.size() > 0) ? true : false;
            mCommunityLessueAdapter.setCommunityLessuMoreDatas(articles);
        }
        // Nulling the reference after removal lets the footer-count check in onLastItemVisible add
        // a fresh footer if a pull refresh turns paging back on.
        if (!mWhetherThereAreMore && mFooterLoadingView != null) {
            mPullToRefreshListView.getRefreshableView().removeFooterView(mFooterLoadingView);
            mFooterLoadingView = null;
        }
        mCommunityLessueAdapter.notifyDataSetChanged();
    }
}
