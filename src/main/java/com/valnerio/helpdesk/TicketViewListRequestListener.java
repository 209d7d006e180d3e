/*
 * Handles a ViewResult reply by running the same permission filter as the fragment over
 * result.views, sorting by position and passing the list straight to the adapter. It has no
 * sequence or count step and reads and writes the fragment's state only through its static
 * accessors.
 */
package com.valnerio.helpdesk;

import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.entity.TicketView;
import com.valnerio.helpdesk.entity.ViewResult;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;

class TicketViewListRequestListener implements EweiCallBack.RequestListener<ViewResult> {

    /**
     * Fragment whose list widget, view list and adapter are updated through the static helpers.
     */
    final TicketViewFragment fragment;

    TicketViewListRequestListener(TicketViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void requestInfo(ViewResult result, boolean success, boolean isCache) {
        // The loading indicator is stopped before the result is checked, so it ends on both
        // success and failure.
        TicketViewFragment.getNetWorkList(fragment).stopLoad();
        if (!success || result == null) {
            TicketViewFragment.getNetWorkList(fragment).showNoNetWork();
            return;
        }
        TicketViewFragment.getNetWorkList(fragment).hideNetWork();

        Utils.chgTicketViewTitle(result.views);
        // Creates the fragment's list on first use, otherwise clears it so each reply replaces the
        // old contents.
        if (TicketViewFragment.getAllServiceDeskView(fragment) == null) {
            TicketViewFragment.setAllServiceDeskView(fragment, new ArrayList<>());
        } else {
            TicketViewFragment.getAllServiceDeskView(fragment).clear();
        }

        //过滤没有权限的回收站和隔离区
        for (TicketView view : result.views) {
            if (("隔离区".equals(view.title) || "VIEW_TITLE_TICKET_SUSPENDED".equals(view.title))
                    && !EweiPermission.isHasPermission("ticket_suspended_manage")) {
                continue;
            } else if (("回收站".equals(view.title) || "VIEW_TITLE_TICKET_DELETED".equals(view.title))
                    && !EweiPermission.isHasPermission("ticket_deleted_manage")) {
                continue;
            }
            TicketViewFragment.getAllServiceDeskView(fragment).add(view);
        }
        // Sorted in place with the fragment's shared position-then-id comparator before being
        // passed to the adapter.
        Collections.sort(TicketViewFragment.getAllServiceDeskView(fragment), TicketViewFragment.getPositionComparator());
        TicketViewFragment.getComViewAdp(fragment).addList(TicketViewFragment.getAllServiceDeskView(fragment));
    }
}
