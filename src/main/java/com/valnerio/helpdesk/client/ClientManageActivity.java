/*
 * Client-management screen built as a ViewPager with tabs for clients and client groups, plus a
 * blacklist tab when the user holds the blacklist permission. The header search button opens
 * global search in group or client mode depending on the current page, and the id returned on
 * RESULT_OK is handed to the matching fragment to refresh its list. The notify toggle icon is set
 * from the stored setting on every start and updated by event-bus events while the activity is
 * registered, from onCreate to onDestroy. Lifecycle callbacks also report to the tracing
 * instrumentation and, outside debug builds, to page analytics.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.client.fragment.ClientGroupListFragment;
import com.valnerio.helpdesk.constants.CommonValue;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.fragment.client.ClientListFragment;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.globalnotify.GlobalSearchActivity;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ClientManageActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Its current index decides the search mode in onClick, so it relies on the fragment order set
     * in initViewPager.
     */
    private ViewPager mPager;
    private ClientListFragment mClientListFragment;
    private ClientGroupListFragment mClientGroupListFragment;
    /**
     * Always created, but added to the pager only when the blacklist permission is held.
     */
    private ClientListFragment mBlackListFragment;
    /**
     * Assigned in initControl during onCreate; onStart and onEvent use it without a null check, so
     * onCreate must have run first.
     */
    private ImageView mIvGlobalToggle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Paired with exitMethod at the end of onCreate, so the trace spans the whole setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Registration here is undone in onDestroy, so events still reach this screen while it is
        // stopped but not yet destroyed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_main_client);
        initControl();
        initViewPager();
        NBSTraceEngine.exitMethod();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // Re-reading the stored setting on each start keeps the icon correct even if no event
        // reached this screen.
        if (EweiDeskInfo.isNotifyToggle()) {
            mIvGlobalToggle.setVisibility(View.VISIBLE);
        } else {
            mIvGlobalToggle.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        // Only types 5001 (show) and 5002 (hide) are acted on; any other type leaves the icon as
        // it is.
        switch (event.type) {
            case 5001:
                mIvGlobalToggle.setVisibility(View.VISIBLE);
                break;
            case 5002:
                mIvGlobalToggle.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_cmn_bsn_back:
                finish();
                break;
            case R.id.iv_cmn_bsn_search:
                // Index 1 is the client-group tab because it is added second; index 0 (clients)
                // and index 2 (blacklist) both fall to client search with code 3100.
                if (mPager.getCurrentItem() == 1) {
                    Intent intent = new Intent(ClientManageActivity.this, GlobalSearchActivity.class);
                    intent.putExtra(CommonValue.GLOBAL_SEARCH_TYPE, CommonValue.GLOBAL_SEARCH_TYPE_GROUP);

                    // 3108 is the code onActivityResult matches to refresh the group list; 3100
                    // refreshes the client list.
                    startActivityForResult(intent, 3108);
                } else {
                    Intent intent = new Intent(ClientManageActivity.this, GlobalSearchActivity.class);
                    intent.putExtra(CommonValue.GLOBAL_SEARCH_TYPE, CommonValue.GLOBAL_SEARCH_TYPE_CLIENT);
                    startActivityForResult(intent, 3100);
                }
                break;
            case R.id.iv_cmn_bsn_notify:
                Intent intent = new Intent(ClientManageActivity.this, GlobalNotifyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and only on RESULT_OK is the returned intent
        // read for an id.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 编辑客户
                case 3100:
                    String editUserId = data.getStringExtra("userId");
                    // A search started from the blacklist page also comes back with 3100, so it
                    // refreshes the client list fragment.
                    mClientListFragment.updateClientList(editUserId);
                    break;
                // 编辑客户组
                case 3108:
                    String ugId = data.getStringExtra("ugId");
                    mClientGroupListFragment.updateClientGroupList(ugId);
                    break;
            }
        }
        // Called for every result, so codes not handled here still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 主界面顶部初始化
     */
    private void initControl() {
        TextView mTvHomeTitle = (TextView) findViewById(R.id.tv_cmn_bsn_title);
        mTvHomeTitle.setText("客户管理");

        ImageView mIvHomeSearch = (ImageView) findViewById(R.id.iv_cmn_bsn_search);
        mIvHomeSearch.setOnClickListener(this);

        ImageView mIvUserNotify = (ImageView) findViewById(R.id.iv_cmn_bsn_notify);
        mIvUserNotify.setOnClickListener(this);

        mIvGlobalToggle = (ImageView) findViewById(R.id.iv_cmn_bsn_toggle);

        LinearLayout mLlHomeBack = (LinearLayout) findViewById(R.id.ll_cmn_bsn_back);
        mLlHomeBack.setOnClickListener(this);
    }

    private void initViewPager() {
        NavigationTabStrip mNavigationTabStrip = (NavigationTabStrip) findViewById(R.id.nts_manage_client);
        // Index 0 is selected before the titles and pager are attached, matching setCurrentItem(0)
        // below.
        mNavigationTabStrip.setTabIndex(0, true);

        mClientListFragment = ClientListFragment.newInstance("", "", false);
        mClientGroupListFragment = ClientGroupListFragment.newInstance("", false);
        mBlackListFragment = ClientListFragment.newInstance("", "", true);

        List<BaseFragment> baseFragments = new ArrayList<>();
        baseFragments.add(mClientListFragment);
        baseFragments.add(mClientGroupListFragment);
        // 有黑名单管理权限的时候，才添加黑名单
        if (EweiPermission.isHasPermission("customer_blacklist_manage")) {
            mNavigationTabStrip.setTitles(new String[]{"客户", "客户组", "黑名单"});
            baseFragments.add(mBlackListFragment);
        } else {
            mNavigationTabStrip.setTitles(new String[]{"客户", "客户组"});
        }

        mPager = (ViewPager) findViewById(R.id.vp_cm_detail);
        MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(),
                baseFragments);
        mPager.setAdapter(myFragmentPageAdapter);
        // Linked only after the adapter is set, so the strip sees the final page count.
        mNavigationTabStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // The same debug check guards onPageEnd and onPause, so start and end analytics calls stay
        // paired.
        if (!EweiSettingConfig.isDebug()) {
            MobclickAgent.onPageStart("ClientManage");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!EweiSettingConfig.isDebug()) {
            MobclickAgent.onPageEnd("ClientManage");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        // The begin and end calls bracket super.onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStop() {
        // Mirrors activityStarted in onStart, so the monitor sees each start matched by a stop.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
