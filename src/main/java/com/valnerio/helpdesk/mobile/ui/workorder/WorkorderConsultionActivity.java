/*
 * Shows one work order as two swipeable pages, a consulting page and a properties page, with their
 * tabs placed in the action bar. When the screen is opened with a "ticketId" extra, the pager is
 * bound only at the end of a chain of calls. First the ticket request runs, then, if a "dynamicId"
 * extra is present, the notify-log delete runs. If any step fails, the pager stays unbound. Page
 * changes and ticket-change callbacks share the mTicketChange flag. On back or home, the activity
 * reports whether either page asked for its list to be refreshed.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.FragmentPagerAdapter;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.MyTabLayout;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 工单咨询界面<br/>
 * 包含：咨询和属性两个子model<br/>
 *
 */
public class WorkorderConsultionActivity extends BaseActivity implements FragmentPagerAdapter.ExtraPageChangeListener,
        EngineersTicketPropertiesFragment.OnNotifyTicketChangeLisenter {

    /**
     * Extra key for the boolean returned to the caller: true when either page reports that the
     * work order list needs a refresh.
     */
    public static final String WORKORDER_CONSULTION_INTENT_VALUE = "WorkorderConsultionActivity";

    /**
     * Used as the result code in setResult, not as a request code.
     */
    public static final int WORKORDER_CONSULTION_REQUESTCODE = 1023;
    /**
     * Put under the "single" extra once a pushed ticket has been fetched.
     */
    public static final int WORKORDER_SINGLE_REQUESTCODE = 1024;

    private MyTabLayout mTabLayout;
    private LayoutInflater mLayoutInflater;
    private ViewPager mViewPager;
    /**
     * Holds exactly two pages, in fixed order: index 0 is the consulting fragment and index 1 is
     * the properties fragment. The casts in controlerChange and WorkorderConsultionActivityFinish
     * depend on this order.
     */
    private List<Fragment> mFragments;
    private LinearLayout mCustomView;
    /**
     * Set by onTicketChange and cleared the next time page 0 is shown. It makes the consulting
     * page restart its chat service once per change.
     */
    public boolean mTicketChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workorder_consultion);
        mLayoutInflater = LayoutInflater.from(this);
        mViewPager = (ViewPager) findViewById(R.id.work_order_consultion_pager);

        // --使用tab显示页头
        mCustomView =
                (LinearLayout) mLayoutInflater.inflate(R.layout.workorder_fragment_tabwidget, null);
        mTabLayout = (MyTabLayout) mCustomView.findViewById(R.id.workorder_tab_layout);
        // Both fragments are created before the ticketId branch, so the asynchronous callbacks can
        // bind them later.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new EngineersConsultingFragment());
        mFragments.add(new EngineersTicketPropertiesFragment());

        // A "ticketId" extra means the screen was opened from a Baidu push; the pager is then
        // bound only after the ticket request succeeds (and the notify-log delete, when a dynamic
        // id is given), not here.
        String strApnsId = getIntent().getStringExtra("ticketId");
        boolean isPresentApns = Optional.fromNullable(strApnsId).isPresent();
        if (isPresentApns) {
            // The extra is removed right away, so the same intent does not start a second fetch.
            getIntent().removeExtra("ticketId");
            getTicketForBaiduNotification(this, strApnsId);
        } else {
            mTabLayout.bindPager(mViewPager, getSupportFragmentManager(), mFragments, this);
        }
        ActionBar.LayoutParams lp =
                new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The tab layout is shown as the action bar's custom view, centred. This is why the tabs
        // appear in the title area.
        getSupportActionBar().setCustomView(mCustomView, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        super.replaceActionBarImage(R.drawable.back);
    }

    /**
     * 点击百度推送进入此界面时工单信息的获取
     *
     * @descb
     * @param context
     * @param strApnsId
     */
    public void getTicketForBaiduNotification(Context context, String strApnsId) {
        // The id replaces the {id} placeholder, so an id of 42 gives the path /api/ticket/42.json.
        Map<String, Object> param = ImmutableMap.of("id", strApnsId);
        // Sends the stored token as the _token header. When no token is stored, the default is an
        // empty string.
        mNetWorkRequest.addHeader("_token", SharedPreferencesUtils.getParam(this, "token", "")
                .toString());

        mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(param,
                "/api/ticket/{id}.json"),
                new NetAsynHttpRequestCallBack() {

                    @Override
                    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                        return new NetWorkAnalyticalParameters(
                                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, context,
                                url);
                    }

                    @Override
                    public void sendSuccessMessage(int code,
                            NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
                            Object responseBody) {
                        TypeToken<ResultCodeObject<Ticket>> typeToken =
                                new TypeToken<ResultCodeObject<Ticket>>() {
                                };
                        // Parses the body into a status plus a Ticket result. A null parse result
                        // goes to the error branch.
                        ResultCodeObject<Ticket> tickeResult =
                                GJsonManagement.getInstance().fromJson(responseBody.toString(),
                                        typeToken);
                        boolean isPresentRepsonse = Optional.fromNullable(tickeResult).isPresent();
                        // A status of "0" means success. Any other status, or a null parse result,
                        // passes the raw body to abnormalInformationProcessing, which reads its
                        // "error_description" field.
                        if (isPresentRepsonse && tickeResult.getStatus().equals("0")) {
                            // The fetched ticket is stored on the activity's own intent, where the
                            // page fragments can later read it.
                            WorkorderConsultionActivity.this.getIntent().putExtra("ticket",
                                    tickeResult.getResult());
                            WorkorderConsultionActivity.this.getIntent().putExtra("single",
                                    WORKORDER_SINGLE_REQUESTCODE);
                            String strDynamicId =
                                    WorkorderConsultionActivity.this.getIntent().getStringExtra("dynamicId");
                            boolean isPresentDynamicId =
                                    Optional.fromNullable(strDynamicId).isPresent();
                            // With a dynamic id, binding waits for deleteDynamic to succeed.
                            // Without one, the pager is bound right here.
                            if (isPresentDynamicId) {
                                WorkorderConsultionActivity.this.getIntent().removeExtra("dynamicId");
                                deleteDynamic(context, strDynamicId);
                            } else {
                                mTabLayout.bindPager(mViewPager, getSupportFragmentManager(),
                                        mFragments, WorkorderConsultionActivity.this);
                            }
                        } else {
                            abnormalInformationProcessing(responseBody.toString(),
                                    "error_description");
                        }
                    }

                    @Override
                    public void sendFailureMessage(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        // A transport failure only shows an alert message. The pager is never
                        // bound in this case.
                        showCroutonMessage(R.string.network_errer, Style.ALERT,
                                Configuration.DEFAULT);
                    }
                });
    }

    /**
     * 删除动态数
     *
     * @descb
     * @param context
     * @param strDynamicId
     */
    public void deleteDynamic(Context context, String strDynamicId) {
        Map<String, Object> params = ImmutableMap.of("id", strDynamicId);
        // Builds an absolute URL by putting the client host before the path. The ticket request
        // above passes only a relative path.
        String strQuestUrl =
                getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()
                        + ValidateUtility.replaceUrlExpression(params,
                                "/api/notify_log/{id}.json");

        mNetWorkRequest.delete(strQuestUrl, new NetAsynHttpRequestCallBack() {

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, context,
                        url);
            }

            @Override
            public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters,
                    Header[] headers, Object responseBody) {
                TypeToken<ResultCodeObject<Map<String, Object>>> typeToken =
                        new TypeToken<ResultCodeObject<Map<String, Object>>>() {
                        };
                ResultCodeObject<Map<String, Object>> resultCodeObject =
                        GJsonManagement.getInstance().fromJson(responseBody.toString(), typeToken);
                boolean isPresent = Optional.fromNullable(resultCodeObject).isPresent();
                // Succeeds only when the parsed status is "0". Only then is the pager bound.
                if (isPresent && resultCodeObject.getStatus().equals("0")) {
                    mTabLayout.bindPager(mViewPager, getSupportFragmentManager(), mFragments,
                            WorkorderConsultionActivity.this);
                } else {
                    abnormalInformationProcessing(responseBody.toString(), "error_description");
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Both the home button and the back key finish through the same method, so the
                // refresh flag is always set before the activity closes.
                WorkorderConsultionActivityFinish();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void controlerChange(int position) {
        // Going back to page 0 after a ticket change restarts the chat service once and clears the
        // flag. Going to page 0 with no change does nothing.
        if (position == 0 && mTicketChange) {
            mTicketChange = false;
            ((EngineersConsultingFragment) mFragments.get(0)).restartChatService();
        } else {
            if (position == 1) {
                // When the properties page is shown, it gets the consulting page's ticket status,
                // but only when that status is exactly "open". A null status or any other status
                // leaves the properties page unchanged.
                String strTicketStatus =
                        ((EngineersConsultingFragment) mFragments.get(0)).getTicketStatus();
                boolean isPresent = Optional.fromNullable(strTicketStatus).isPresent();
                if (isPresent && strTicketStatus.equals("open")) {
                    ((EngineersTicketPropertiesFragment) mFragments.get(1))
                            .refreshTicketStatus(strTicketStatus);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event counts (repeat count 0), so holding the key does not
        // finish twice. Returning true consumes the event, so the default back handling does not
        // run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            WorkorderConsultionActivityFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 工单咨询界面返回时判断属性是否有更新<br/>
     * true:表示更新列表<br/>
     * false:反之
     * 
     * @descb
     */
    private void WorkorderConsultionActivityFinish() {
        // Writes the flag into the launching intent itself and returns that intent as the result,
        // together with any extras it already carries.
        Intent intent = getIntent();
        // The refresh flag is true when either page reports one. For example, consulting false and
        // properties true gives true.
        boolean isConultingRefresh = ((EngineersConsultingFragment) mFragments.get(0)).isNoticeRefresh();
        boolean isPropertiesRefresh =
                ((EngineersTicketPropertiesFragment) mFragments.get(1)).isNoticeRefresh();
        if (isConultingRefresh || isPropertiesRefresh) {
            intent.putExtra(WORKORDER_CONSULTION_INTENT_VALUE, true);
        } else {
            intent.putExtra(WORKORDER_CONSULTION_INTENT_VALUE, false);
        }
        setResult(WORKORDER_CONSULTION_REQUESTCODE, intent);
        finish();
    }

    @Override
    public void onTicketChange() {
        // Only sets the flag. The chat restart happens later, in controlerChange, when page 0 is
        // selected.
        mTicketChange = true;
    }

}
