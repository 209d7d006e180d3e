/*
 * Shows the helpdesk's ticket views as a list, with a header button for creating single or batch
 * tickets when permissions and licence allow. The first call to onCreateView registers for
 * EventBus, inflates and wires the list, then loads; later calls reuse the kept view and reload.
 * Each load runs a chain of callbacks: requestTicketView filters the views by permission into
 * allServiceDeskView, getViewSequence fetches a saved order, doViewSequence rewrites positions,
 * and setTicketView sorts, fills the adapter and requests counts for the first dividerPosition
 * views. Count events from EventBus update single rows between loads. Static helpers expose
 * fragment state to a separate request listener in this package.
 */
package com.valnerio.helpdesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.entity.TicketViewCount;
import com.valnerio.helpdesk.entity.ViewSequenceResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.mobile.ui.workorder.service.NewWorkOrderActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.CustomerServiceEventListActivity;
import com.valnerio.helpdesk.ticket.batch.BatchTicketActivity;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class TicketViewFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, NetWorkList.OnLoadListener {

    /**
     * 工单类型列表视图
     */
    private View view;

    /**
     * List widget that holds the header, the view rows and the no-network state; every load
     * callback stops its loading indicator first.
     */
    private NetWorkList netWorkList;
    /**
     * Created once in initControl; the load chain and the EventBus handler both write counts into
     * the items it holds.
     */
    private TicketViewListAdatper comViewAdp;

    /**
     * Taken from the latest view response and may be null, in which case no count request is made;
     * it limits how many sorted views get counts.
     */
    private Integer dividerPosition;
    /**
     * Views left after permission filtering; it is created once, then cleared and refilled on each
     * load, reordered by sequence and sorted in place before being passed to the adapter.
     */
    private List<ViewTicket> allServiceDeskView;

    /**
     * The inflated view is kept in a field, so a recreated fragment view returns the same
     * hierarchy with its adapter and loaded data instead of inflating again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A kept view may still be attached to the container it was given last time; Android
        // throws if a child with a parent is added again, so it is detached first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            // Reuse path: only a reload, with isFirst false.
            requestTicketView(false);
        } else {
            // Registration happens only on the first inflation, so it is not repeated when the
            // view is reused; onDestroy undoes it.
            EventBus.getDefault().register(this);
            view = inflater.inflate(R.layout.fragment_main_workorder, null);
            initControl(view);
            requestTicketView(true);
        }
        return view;
    }

    /**
     * 接受EventBus事件，只针对ticketView的更新进行数据刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify notify) {
        // Only events of type 2002 are handled, and their obj is cast to TicketViewCount, so any
        // other payload under that type would throw ClassCastException.
        if (notify.type == 2002) {
            TicketViewCount ticketViewCount = (TicketViewCount) notify.obj;
            // A missing payload or count is ignored, so an event cannot clear a number that is
            // already shown.
            if (ticketViewCount == null || ticketViewCount.ticketCount == null) {
                return;
            }

            // Registration happens before initControl creates the adapter, so an event can in
            // principle arrive while it is still null.
            if (comViewAdp != null) {
                comViewAdp.updateViewCount(ticketViewCount);
            }
        }
    }

    /**
     * Header button that opens ticket creation; hidden when the user can create neither single nor
     * batch tickets.
     */
    private ImageView mIvAddTicket;

    private void initControl(View view) {
        netWorkList = view.findViewById(R.id.nt_ticket_view_content);

        View headerView = View.inflate(getActivity(), R.layout.fragment_main_workorder_sys, null);
        mIvAddTicket = headerView.findViewById(R.id.iv_add_ticket_icon);

        // Batch creation needs both the licence feature and the batch_ticket_create permission;
        // either one alone is not enough.
        boolean hasTicketCreate = EweiPermission.isHasPermission("ticket_create");
        boolean canBatchTicketCreate = EweiProviderLicenseCheck.isHasBatchCreateTicket()
                && EweiPermission.isHasPermission("batch_ticket_create");

        if (!hasTicketCreate && !canBatchTicketCreate) {
            mIvAddTicket.setVisibility(View.GONE);
        } else {
            // The click checks the batch licence again: without it, it goes straight to the
            // new-ticket screen; with it, the action sheet offers whichever create options the
            // permissions allow.
            mIvAddTicket.setOnClickListener(v -> {
                if (!EweiProviderLicenseCheck.isHasBatchCreateTicket()) {
                    // A true result from the licence check stops the action here.
                    if (EweiProviderLicenseCheck.checkLicenceRight(getContext())) {
                        return;
                    }
                    startActivity(new Intent(getContext(), NewWorkOrderActivity.class));
                } else {
                    showCreateAction();
                }
            });
        }
        // The header is added before setAdapter, which older ListView versions require, and it
        // takes list position 0.
        netWorkList.getListView().addHeaderView(headerView);
        comViewAdp = new TicketViewListAdatper(getActivity());
        netWorkList.setAdapter(comViewAdp);
        netWorkList.setOnItemClickListener(this);
        netWorkList.setOnLoadListener(this);
        netWorkList.setAnimation(false);
        // Tapping the no-network placeholder retries the load as a normal reload.
        netWorkList.setNoNetClickListener(v -> requestTicketView(false));
    }

    /**
     * Each sheet item is added only if its permission holds, so a user with only batch rights sees
     * a single item; each click checks the licence again before opening a screen.
     */
    private void showCreateAction() {
        final ActionSheetDialog dialog = new ActionSheetDialog(getContext()).builder()
                .setCanceledOnTouchOutside(true).setCancelable(true);
        if (EweiPermission.isHasPermission("ticket_create")) {
            dialog.addSheetItem(new ActionSheetDialog.SheetItem("新建工单", ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    if (EweiProviderLicenseCheck.checkLicenceRight(getContext())) {
                        return;
                    }
                    startActivity(new Intent(getContext(), NewWorkOrderActivity.class));
                }
            }));
        }
        if (EweiPermission.isHasPermission("batch_ticket_create")
                && EweiProviderLicenseCheck.isHasBatchCreateTicket()) {
            dialog.addSheetItem(new ActionSheetDialog.SheetItem("多客服批量派单", ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    if (EweiProviderLicenseCheck.checkLicenceRight(getContext())) {
                        return;
                    }
                    // Request code 113 is the one onActivityResult looks for to report the batch
                    // result.
                    startActivityForResult(new Intent(getContext(), BatchTicketActivity.class), 113);
                }
            }));
        }
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the batch screen is handled; other requests go straight to
        // super.
        if (resultCode == Activity.RESULT_OK && requestCode == 113) {
            // A missing extra defaults to 0, which shows no dialog; for example a value of 3 gives
            // the message with 3 in the middle.
            int batchTicketCount = data.getIntExtra("ticket_batch_num", 0);
            if (batchTicketCount != 0) {
                new ComAlertDialog(getActivity()).onlyShowMessage("已成功派发 " + batchTicketCount + " 张工单，请等待客服响应").setConfirmText("知道了");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestTicketView(boolean isFirst) {
        // The reply may come from cache or the network (isCache); both are handled the same way
        // and replace the current list.
        TicketService.getInstance().requestTicketView(isFirst, (result, success, isCache) -> {
            netWorkList.stopLoad();
            // On failure the list and the adapter keep their previous contents, behind the
            // no-network state.
            if (!success || result == null) {
                netWorkList.showNoNetWork();
                return;
            }
            netWorkList.hideNetWork();

            // This runs over the raw list before filtering, so the title checks below see its
            // output.
            Utils.chgTicketViewTitle(result.list);
            // The same list object is kept across loads and cleared, rather than replaced.
            if (allServiceDeskView == null) {
                allServiceDeskView = new ArrayList<>();
            } else {
                allServiceDeskView.clear();
            }

            //过滤没有权限的回收站和隔离区
            for (ViewTicket view : result.list) {
                // Each protected view is matched by either of two title strings and dropped only
                // when its manage permission is missing; for example, a VIEW_TITLE_TICKET_DELETED
                // view is skipped without ticket_deleted_manage.
                if (("隔离区".equals(view.title) || "VIEW_TITLE_TICKET_SUSPENDED".equals(view.title))
                        && !EweiPermission.isHasPermission("ticket_suspended_manage")) {
                    continue;
                } else if (("回收站".equals(view.title) || "VIEW_TITLE_TICKET_DELETED".equals(view.title))
                        && !EweiPermission.isHasPermission("ticket_deleted_manage")) {
                    continue;
                }
                allServiceDeskView.add(view);
            }
            // Overwritten on every load, including with null.
            dividerPosition = result.dividerPosition;
            // Sorting and display wait for the sequence reply, so the adapter is not filled until
            // that request returns.
            getViewSequence();
        });
    }

    /**
     * Shared ordering: ascending position, ties broken by ascending id; both fields must be
     * non-null on every item or compareTo throws.
     */
    private static final Comparator<ViewTicket> COMP_TICKETVIEW_POSITION = new ViewPositionComparator();
    private static class ViewPositionComparator implements Comparator<ViewTicket> {

        @Override
        public int compare(ViewTicket t1, ViewTicket t2) {
            // Example: two views both at position 1.0 with ids 7 and 3 fall back to the id
            // compare, so id 3 comes first.
            int rel = t1.position.compareTo(t2.position);
            if (rel == 0) {
                rel = t1.id.compareTo(t2.id);
            }
            return rel;
        }

    }

    // 供 TicketViewListRequestListener 访问的辅助方法
    static NetWorkList getNetWorkList(TicketViewFragment fragment) {
        return fragment.netWorkList;
    }

    static List<ViewTicket> getAllServiceDeskView(TicketViewFragment fragment) {
        return fragment.allServiceDeskView;
    }

    static void setAllServiceDeskView(TicketViewFragment fragment, List<ViewTicket> list) {
        // Replaces the list reference only; the adapter is not told until the caller passes the
        // list to addList.
        fragment.allServiceDeskView = list;
    }

    static Comparator<ViewTicket> getPositionComparator() {
        return COMP_TICKETVIEW_POSITION;
    }

    static TicketViewListAdatper getComViewAdp(TicketViewFragment fragment) {
        return fragment.comViewAdp;
    }

    /**
     * Any failure, a missing result or an empty sequence falls back to setTicketView, which sorts
     * by the positions the server sent.
     */
    private void getViewSequence() {
        TicketService.getInstance().getViewSequence(new EweiCallBack.RequestListener<ViewSequenceResult>() {
            @Override
            public void requestInfo(ViewSequenceResult result, boolean success, boolean isCache) {
                if (!success || result == null || result.viewSequence == null
                        || TextUtils.isEmpty(result.viewSequence.sequence)) {
                    setTicketView();
                    return;
                }

                doViewSequence(result.viewSequence.sequence);
            }
        });
    }

    /**
     * The index of each id in the comma-separated sequence becomes that view's position; for
     * "12,5,9", view 12 gets 0.0, view 5 gets 1.0 and view 9 gets 2.0.
     */
    private void doViewSequence(String sequence) {
        String[] viewIds = sequence.split(",");
        if (viewIds.length > 0) {
            for (int i = 0; i < viewIds.length; i++) {
                // Ids in the sequence with no matching view are skipped; views not named keep
                // their server position and are sorted among the rewritten ones by that value,
                // then by id.
                for (ViewTicket view : allServiceDeskView) {
                    if (Utils.equals(view.id, viewIds[i])) {
                        view.position = i * 1.0;
                        // Only the first view with a matching id is updated.
                        break;
                    }
                }
            }
        }
        setTicketView();
    }

    /**
     * Sorting happens in place before the list is passed to the adapter, so the adapter receives
     * the final order.
     */
    private void setTicketView() {
        Collections.sort(allServiceDeskView, COMP_TICKETVIEW_POSITION);
        comViewAdp.addList(allServiceDeskView);
        if (dividerPosition != null) {
            List<Integer> viewIds = new ArrayList<>();
            // Bounded by both the divider and the list size; for example, a divider of 3 over 5
            // views requests ids of the first three, and a divider of 10 over 5 views requests all
            // five.
            for (int i = 0; i < dividerPosition && i < allServiceDeskView.size(); i++) {
                viewIds.add(allServiceDeskView.get(i).id);
            }

            getTicketViewCount(viewIds);
        }
    }

    /**
     * On failure the counts already shown stay as they are.
     */
    private void getTicketViewCount(List<Integer> viewIds) {
        TicketService.getInstance().getTicketCountWithViewIds(viewIds, (listResult, success, isCache) -> {
            if (success && listResult != null) {
                comViewAdp.updateViewCount(listResult);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking runs only outside debug builds and is paired with the same check
        // in onPause.
        if (!EweiSettingConfig.isDebug()) {
            MobclickAgent.onPageStart("TicketViewFragment");
            MobclickAgent.onResume(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy instead of onDestroyView, matching the single registration,
        // because the view and its subscription outlive view recreation.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!EweiSettingConfig.isDebug()) {
            MobclickAgent.onPageEnd("TicketViewFragment");
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Instrumentation enter and exit calls bracket the handler, so any early return must still
        // reach onItemClickExit.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The parent adapter includes the header, so position lines up with the list; the header
        // row has no data item and yields null, which skips navigation.
        Object object = parent.getAdapter().getItem(position);
        if (object != null) {
            ViewTicket es = (ViewTicket) object;
            // The ticket list of the main version reads the whole view (title, filter).
            Intent intent = new Intent(getActivity(), CustomerServiceEventListActivity.class);
            // The whole view object travels as an extra, so ViewTicket must be a type Intent
            // extras accept.
            intent.putExtra("viewTicket", es);
            startActivity(intent);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reload goes through the same chain as the no-network retry.
        requestTicketView(false);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Rows for ticket views; counts are stored on the ViewTicket items themselves, so updates
     * change the data and then refresh the list.
     */
    static class TicketViewListAdatper extends BaseListAdapter<ViewTicket> {

        public TicketViewListAdatper(Context context) {
            super(context);
        }

        /**
         * Updates only a row whose count is already non-null, so a view shown without a number
         * stays hidden; it stops at the first id match and refreshes even when nothing matched.
         */
        public void updateViewCount(TicketViewCount ticketViewCount) {
            for (ViewTicket ticketView : getList()) {
                if (ticketView.count != null && Utils.equals(ticketViewCount.viewId, ticketView.id)) {
                    ticketView.count = ticketViewCount.ticketCount;
                    break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Unlike the single-count version, this one sets counts regardless of the current value,
         * so a hidden number becomes visible; a null or empty input returns without refreshing.
         */
        public void updateViewCount(List<TicketViewCount> ticketViewCounts) {
            if (ticketViewCounts == null || ticketViewCounts.isEmpty()) {
                return;
            }

            for (TicketViewCount ticketViewCount : ticketViewCounts) {
                for (ViewTicket ticketView : getList()) {
                    if (Utils.equals(ticketViewCount.viewId, ticketView.id)) {
                        ticketView.count = ticketViewCount.ticketCount;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        protected int getLayout() {
            return R.layout.fragment_main_workorder_item;
        }

        @Override
        protected ViewHolder getViewHolder(View view) {
            ItemViewHolder holder = new ItemViewHolder();
            holder.tvTicketViewTitle = view.findViewById(R.id.tv_ticket_view_title);
            holder.tvTicketViewNum = view.findViewById(R.id.tv_ticket_view_num);
            holder.mIvViewIcon = view.findViewById(R.id.iv_ticket_view_icon);
            return holder;
        }

        @Override
        protected void bindView(ViewHolder holder, ViewTicket item, int position) {
            ItemViewHolder h = (ItemViewHolder) holder;
            // Rows are recycled, so the number color is reset on every bind.
            h.tvTicketViewNum.setTextColor(EweiDeskInfo.getResources().getColor(R.color.text_button));
            h.tvTicketViewTitle.setText(item.titleName);

            //如果ViewCount为空，则不显示count内容
            if (item.count == null) {
                h.tvTicketViewNum.setVisibility(View.GONE);
            } else {
                h.tvTicketViewNum.setVisibility(View.VISIBLE);
                h.tvTicketViewNum.setText(String.valueOf(item.count));
            }
            // Reset to visible because a recycled row may have been made invisible by an earlier
            // item.
            h.mIvViewIcon.setVisibility(View.VISIBLE);
            if ("VIEW_TITLE_TICKET_ASSIGNED_MY".equals(item.title)) {
                h.mIvViewIcon.setImageResource(R.mipmap.ticket_assigned_icon);
            } else if ("VIEW_TITLE_TICKET_NEW".equals(item.title)) {
                h.mIvViewIcon.setImageResource(R.mipmap.ticket_new_icon);
            } else if ("VIEW_TITLE_TICKET_SUBSCRIPTION".equals(item.title)) {
                h.mIvViewIcon.setImageResource(R.mipmap.ticket_biaoxing_icon);
            } else {
                // Views with no icon use INVISIBLE rather than GONE, so the space stays and titles
                // line up with rows that have an icon.
                h.mIvViewIcon.setVisibility(View.INVISIBLE);
            }
        }

        private class ItemViewHolder extends ViewHolder {
            TextView tvTicketViewTitle;
            TextView tvTicketViewNum;

            ImageView mIvViewIcon;
        }

    }

}
