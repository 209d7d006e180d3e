/*
 * Fills grid cells for ViewTicket entries with an icon, a title and a count. Whether the view has
 * an engineer decides which pair of background drawables the icon and the title get. Each bind
 * sets every view of the cell, so recycled cells carry nothing over.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.google.common.base.Optional;

public class TicketViewListAdapter extends BaseListAdapter<ViewTicket> {

    public TicketViewListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.gridview_item_view;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mIvItem = (ImageView) convertView.findViewById(R.id.iv_gv_item);
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_gv_title);
        ivh.mTvCount = (TextView) convertView.findViewById(R.id.tv_gv_count);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ViewTicket ticketView, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // Views with an engineer get the priv_ background drawables for both icon and title, and
        // all others get the plain ones. Both branches set both backgrounds, so a recycled cell
        // cannot keep the other style.
        if (Optional.fromNullable(ticketView.engineer).isPresent()) {
            ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_priv_ticket);
            ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_priv_tickettitle);
        } else {
            ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_ticket);
            ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_tickettitle);
        }
        ivh.mTvTitle.setText(ticketView.title);
        // The count is turned into a string first, because a number passed to
        // TextView.setText(int) would be read as a string resource id.
        ivh.mTvCount.setText(String.valueOf(ticketView.count));
    }

    private class ItemViewHolder extends ViewHolder {
        ImageView mIvItem;
        TextView mTvTitle;
        TextView mTvCount;
    }
}
