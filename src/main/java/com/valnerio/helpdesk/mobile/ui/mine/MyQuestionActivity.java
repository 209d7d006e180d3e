/*
 * Lists the questions returned by the my_question endpoint in a pull-to-refresh list, fifty per
 * page. A tapped row opens in the detail screen, and a row is removed when the adapter calls back
 * with its position. onCreate and onRefresh fetch page 1. onLastItemVisible raises mLoadPage, sets
 * mLoadingMore and fetches the next page. sendSuccessMessage and sendFailureMessage clear that
 * flag and roll the page back when a next-page request fails. fillproblemListAdapterData replaces
 * or appends rows and uses the inherited mWhetherThereAreMore to stop paging and remove the footer
 * after an empty later page.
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
 * 我的问题发布页面
 */
public class MyQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, NetAsynHttpRequestCallBack,CommunityLessueAdapter.attentionOnClickListener {

    /**
     * 下拉刷新列表视图
     */
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * 适配器
     */
    private CommunityLessueAdapter mCommunityLessueAdapter;

    /**
     * 请求数据记录
     */
    private int mLoadPage = 1;

    /** Whether a next-page request is pending */
    private boolean mLoadingMore;

    /** Loading footer shown while more pages remain */
    private FooterViewLoadingView mFooterLoadingView;

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the list and its listeners, registers this activity for the adapter's row
        // callback, and requests page 1 directly. The adapter starts with no data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mine_question_list);
        mCommunityLessueAdapter = new CommunityLessueAdapter(this, null, mNetWorkRequest,false);
        mPullToRefreshListView.setAdapter(mCommunityLessueAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        // Shows the refresh indicator for the first load. The onRefreshComplete calls in the
        // callbacks hide it.
        mPullToRefreshListView.setRefreshing(false);
        mPullToRefreshListView.setRefreshing();
        mCommunityLessueAdapter.setAttentionOnClickListener(this);
        getMineQuestion();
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
     * 获取个人问题信息
     */
    private void getMineQuestion() {
        // Sends the current page and a count of 50 as Integer values. The reply comes back to this
        // object's sendSuccessMessage or sendFailureMessage.
        NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams("_page",
                Integer.valueOf(mLoadPage), "_count", Integer.valueOf(50));
        mNetWorkRequest.get("/api/my_question.json", netWorkRequestParams, this);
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
        // Ends the refresh and shows an alert. The current rows are left unchanged.
        if (mLoadingMore) {
            // A failed next-page request undoes its increment, so page 2 failing returns mLoadPage
            // to 1 and the next scroll asks for page 2 again. A failed page 1 leaves mLoadPage at
            // 1.
            mLoadPage--;
        }
        mLoadingMore = false;
        mPullToRefreshListView.onRefreshComplete();
        this.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);// 网络连接错误
    }

    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData) {
        // Copying and then clearing the flag first means even a null reply frees onLastItemVisible
        // to request again. The copy decides the rollback below.
        boolean wasLoadingMore = mLoadingMore;
        mLoadingMore = false;
        // When the reply is null, nothing after the flag reset runs, so the page is not rolled
        // back and the refresh is not completed.
        Optional<Object> optional = Optional.fromNullable(responseData);
        if (optional.isPresent()) {
            String keyCodeStatus = parsingResultCodeStatus(responseData.toString());// 错误信息
            String questionJsonResult = parsingResultObjectjson(responseData.toString(), "questions");// 获取问题数据
            TypeToken<List<Question>> typeToken = new TypeToken<List<Question>>() {
            };
            List<Question> questions = GJsonManagement.getInstance().fromJson(questionJsonResult,
                    typeToken);
            Optional<List<Question>> questionOptional = Optional.fromNullable(questions);
            boolean questionsIsPresent = questionOptional.isPresent();
            // The reply is treated as an error only when the list is missing and the status is not
            // "0".
            if (!questionsIsPresent && !keyCodeStatus.equals("0")) {// 如果问题信息错误提示错误信息
                if (wasLoadingMore) {
                    // Only a next-page request is rolled back; page 3 failing here leaves
                    // mLoadPage at 2.
                    mLoadPage--;
                }
                mPullToRefreshListView.onRefreshComplete();
                abnormalInformationProcessing(responseData.toString(), "error_description");// 提取错误信息
            } else {
                // A missing list with status "0" is passed as an empty list, so the size check in
                // fillproblemListAdapterData never sees null.
                fillproblemListAdapterData(questionsIsPresent ? questions : new ArrayList<Question>());
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    }

    /**
     * 刷新适配器数据
     *
     * @param questions 问题数据
     */
    private void fillproblemListAdapterData(List<Question> questions) {
        // Page 1 always keeps paging on, even with no rows. A later page keeps it on only if it
        // brought rows; for example, page 3 with 0 questions turns paging off and removes the
        // footer.
        mWhetherThereAreMore = mLoadPage == 1 ? true : false;
        if (mWhetherThereAreMore) {
            mCommunityLessueAdapter.setCommunityLessuDatas(questions);
        } else {
            mWhetherThereAreMore = (questions.size() > 0) ? true : false;
            mCommunityLessueAdapter.setCommunityLessuMoreDatas(questions);
        }
        // Nulling the reference after removal lets onLastItemVisible add a fresh footer once
        // paging is on again, since its check counts footers.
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
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);// 设置标签
        // Resetting to page 1 and clearing mLoadingMore makes the reply replace all rows and lets
        // a later scroll ask for page 2.
        mLoadPage = 1;
        mLoadingMore = false;
        getMineQuestion();
    }

    /**
     * 底部读取事件监听
     */
    @Override
    public void onLastItemVisible() {
        // Only one next-page request runs at a time: mLoadingMore blocks repeated end-of-list
        // events until a callback clears it.
        if (mWhetherThereAreMore == true && !mLoadingMore) {
            mLoadingMore = true;
            mLoadPage++;
            getMineQuestion();
        }
        // The footer count is at most one until the loading footer is added and two afterwards, so
        // this adds it at most once while more pages remain.
        if (mWhetherThereAreMore && mPullToRefreshListView.getRefreshableView().getFooterViewsCount() <= 1) {
            mFooterLoadingView = new FooterViewLoadingView(this);
            mPullToRefreshListView.getRefreshableView().addFooterView(mFooterLoadingView);// 底部加载等待
        }

    }

    /**
     * 条目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index is position - 1. With 50 rows, position 51 gives index 50, which is past
        // the last row and is ignored.
        if (position - 1 >= mCommunityLessueAdapter.getCount()) {
            return;
        }
        Question question = (Question) mCommunityLessueAdapter.getItem(position - 1);
        // Passes the tapped Question to the detail screen as the question extra.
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
