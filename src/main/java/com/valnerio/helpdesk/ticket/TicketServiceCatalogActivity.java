/*
 * Lets the user pick a ticket's service catalog through five cascading rows (one top level, one
 * sub level, three item levels), each filled from a dialog of entries fetched through
 * TicketService. Tapping row n (n ≥ 1) requests the children of the catalog chosen in row n−1, and
 * the tapped row index is kept in mLevel so the shared requestInfo callback and the dialog's click
 * handler know which row to fill. Choosing an entry writes it into that row and resets every
 * deeper row, and choosing "-" clears that row as well. On save, the deepest filled row is either
 * returned to the caller or sent to the server for the ticket.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;
import com.valnerio.helpdesk.entity.ServiceCatalogResult;
import com.valnerio.helpdesk.entity.StringObject;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.adapter.TicketServiceCatalogAdapter;
import com.valnerio.helpdesk.adapter.TicketSvcCatalogAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 工单服务目录
 */
@NBSInstrumented
public class TicketServiceCatalogActivity extends BaseActivity implements View
    .OnClickListener, AdapterView.OnItemClickListener,
    EweiCallBack.RequestListener<ServiceCatalogResult> {

  public NBSTraceUnit _nbs_trace;

  private ListView mSvcCtgList;

  /**
   * When empty or absent, saving only returns the choice to the caller; otherwise saving updates
   * this ticket on the server.
   */
  private String mTicketId;

  /**
   * Row index 0–4 of the most recent tap, read later by requestInfo for the dialog title and by
   * the dialog's click handler to choose the row to write.
   */
  private int mLevel;

  /**
   * From the "required" extra; when true, saving to a ticket is refused unless the deepest filled
   * row holds a catalog with a non-null id.
   */
  private boolean isRequired;

  /**
   * Holds the five StringObject rows, where title is the shown text and obj the chosen
   * ServiceCatalog, or null for nothing chosen.
   */
  private TicketServiceCatalogAdapter mSvcCtgListAdapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ticket_service_catalog);
    mTicketId = getIntent().getStringExtra("ticketId");
    isRequired = getIntent().getBooleanExtra("required", false);
    this.initControl();
    NBSTraceEngine.exitMethod();
  }

  // 初始化
  private void initControl() {
    this.initTitle("服务目录", "finish");
    this.setFinishClick("保存", this);
    mSvcCtgList = (ListView) findViewById(R.id.lv_ticket_svc_catalog_list);
    mSvcCtgListAdapter = new TicketServiceCatalogAdapter(this);

    // Row index equals catalog level; these placeholder titles must match the ones updateItem
    // restores when a row is cleared.
    List<StringObject> listData = new ArrayList<>();
    listData.add(new StringObject("大类", null));
    listData.add(new StringObject("子类", null));
    listData.add(new StringObject("条目", null));
    listData.add(new StringObject("条目", null));
    listData.add(new StringObject("条目", null));
    mSvcCtgListAdapter.addList(listData);
    mSvcCtgList.setAdapter(mSvcCtgListAdapter);
    mSvcCtgList.setOnItemClickListener(this);
  }

  @Override
  public void onClick(View v) {
    NBSActionInstrumentation.onClickEventEnter(v, this);
    switch (v.getId()) {
      case R.id.tv_common_finish:
        // 保存
        ServiceCatalog sc = this.searchLastSvcCatalog();

        // Without a ticket id the chosen catalog, which is null when no row is filled, goes back
        // in the launching intent and is not checked against isRequired.
        if (TextUtils.isEmpty(mTicketId)) {
          Intent intent = getIntent().putExtra("svcCtg", sc);

          setResult(Activity.RESULT_OK, intent);
          finish();
        } else {
          updateSvcCatalog(sc);
        }
        break;
    }
    NBSActionInstrumentation.onClickEventExit();
  }

  /**
   * 更新工单服务目录
   */
  private void updateSvcCatalog(ServiceCatalog sc) {
    // An empty catalog stands for no choice so the required check can read sc.id; with a null id,
    // String.valueOf sends the text "null".
    if (sc == null) {
      sc = new ServiceCatalog();
    }

    if (isRequired && sc.id == null) {
      showToast("工单服务目录为必填字段");
    } else {
      // The result intent is prepared here so the asynchronous callback can hand it back once the
      // update succeeds.
      final Intent intent = getIntent().putExtra("svcCtg", sc);

      showLoadingDialog(null);
      TicketService.getInstance().updateServiceCatalog(mTicketId, String.valueOf(sc.id), new
          EweiCallBack.RequestListener() {

        @Override
        public void requestInfo(Object result, boolean isSuccess, boolean isRight) {
          hideLoadingDialog();
          // Only isSuccess decides the outcome; on failure the activity stays open so the user can
          // save again.
          if (isSuccess) {
            showToast("更新工单服务目录成功");
            setResult(Activity.RESULT_OK, intent);
            finish();
          } else {
            showToast("更新工单服务目录失败");
          }

        }

      });
    }
  }

  /**
   * 查找最后一条非空数据
   */
  private ServiceCatalog searchLastSvcCatalog() {
    ServiceCatalog sc = null;
    StringObject so;
    ListIterator<StringObject> iter;
    List<StringObject> datas = mSvcCtgListAdapter.getList();

    // Walks from the last row back to the first, so the first row with an object is the deepest
    // choice; with rows 0 and 1 set and rows 2–4 empty, row 1's catalog is returned, and null when
    // no row is set.
    for (iter = datas.listIterator(datas.size()); iter.hasPrevious(); ) {
      so = iter.previous();

      if (so.obj != null) {
        sc = (ServiceCatalog) so.obj;
        break;
      }
    }

    return sc;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    NBSActionInstrumentation.onItemClickEnter(view, position, this);
    // Row 0 loads the top-level catalogs, and row n loads the children of row n−1's choice; mLevel
    // is set first because the response arrives later in requestInfo.
    switch (position) {
      case 0:
        mLevel = 0;
        TicketService.getInstance().getServiceCatalog(this);
        break;
      case 1:
        mLevel = 1;
        requestSubServiceCatalogList(0);
        break;
      case 2:
        mLevel = 2;
        requestSubServiceCatalogList(1);
        break;
      case 3:
        mLevel = 3;
        requestSubServiceCatalogList(2);
        break;
      case 4:
        mLevel = 4;
        requestSubServiceCatalogList(3);
        break;
      default:
        break;
    }
    NBSActionInstrumentation.onItemClickExit();
  }

  /**
   * Does nothing once the activity is finishing, so no dialog is opened on a closing screen.
   */
  private void showServiceCatalogOptions(String title, List<ServiceCatalog> catalogs) {
    if (!isFinishing()) {
      final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      // The dialog is shown before its window content is replaced; content set before show would
      // be covered by the layout AlertDialog installs when it is created.
      alertDialog.show();

      Window window = alertDialog.getWindow();
      window.setContentView(R.layout.dialog_ticket_svc_catalog);

      // 标题
      TextView tvTitle = (TextView) window.findViewById(R.id.tv_svc_ctg_title);
      tvTitle.setText(title);

      // 服务目录列表
      ListView lvSvcCatalog = (ListView) window.findViewById(R.id.lv_svc_ctg_list);
      final TicketSvcCatalogAdapter dtscAdapter = new TicketSvcCatalogAdapter(this);

      ServiceCatalog sc = new ServiceCatalog();
      sc.name = "-";

      // Inserts into the list passed in, so the response's own catalog list gains the "-" entry at
      // index 0.
      catalogs.add(0, sc);
      dtscAdapter.addList(catalogs);
      lvSvcCatalog.setAdapter(dtscAdapter);
      lvSvcCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSActionInstrumentation.onItemClickEnter(view, position, this);
          // Uses mLevel as it is at tap time, which is the row whose tap opened this dialog.
          updateItem(mLevel, dtscAdapter.getItem(position));
          alertDialog.dismiss();
          NBSActionInstrumentation.onItemClickExit();
        }

      });
    }
  }

  /**
   * Writes sc into row level and resets every deeper row to its placeholder with no object, since
   * a child choice is void once its parent changes; a "-" entry resets row level too. For level 1
   * and catalog X, row 1 becomes X and rows 2–4 become empty item placeholders.
   */
  private void updateItem(int level, ServiceCatalog sc) {
    int count = mSvcCtgListAdapter.getCount();
    StringObject so;

    for (int i = level; i < count; i++) {
      so = mSvcCtgListAdapter.getItem(i);

      if ("-".equals(sc.name) || i > level) {
        switch (i) {
          case 0:
            so.title = "大类";
            break;
          case 1:
            so.title = "子类";
            break;
          case 2:
          case 3:
          case 4:
            so.title = "条目";
            break;
          default:
            break;
        }

        so.obj = null;
      } else {
        so.title = sc.name;
        so.obj = sc;
      }
    }

    mSvcCtgListAdapter.notifyDataSetChanged();
  }

  /**
   * 请求子服务目录列表
   */
  private void requestSubServiceCatalogList(int level) {
    // Reads the parent's choice from row level; with nothing chosen there no request is sent, so
    // the tap does nothing even though mLevel has already changed.
    StringObject so = mSvcCtgListAdapter.getItem(level);
    ServiceCatalog sc = (ServiceCatalog) so.obj;

    if (sc != null) {
      TicketService.getInstance().getSubServiceCatalog(String.valueOf(sc.id), this);
    }
  }

  /**
   * Shared callback for both top-level and sub-catalog requests; null or empty results open no
   * dialog, and isSuccess is not read.
   */
  @Override
  public void requestInfo(ServiceCatalogResult scResult, boolean isSuccess, boolean isRight) {
    if (scResult != null && scResult.serviceCatalogs.size() > 0) {
      String title = "";

      switch (mLevel) {
        case 0:
          title = "请选择大类";
          break;
        case 1:
          title = "请选择子类";
          break;
        case 2:
        case 3:
        case 4:
          title = "请选择条目";
          break;
        default:
          break;
      }

      showServiceCatalogOptions(title, scResult.serviceCatalogs);
    }
  }

  /**
   * These lifecycle overrides only report events to the NBS monitoring agent around the normal
   * superclass call.
   */
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
    super.onPostResume();
  }

  @Override
  protected void onRestart() {
    NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
  }

  @Override
  protected void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
    super.onResume();
  }

  @Override
  protected void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
    super.onStart();
  }

  @Override
  protected void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
    super.onStop();
  }
}
