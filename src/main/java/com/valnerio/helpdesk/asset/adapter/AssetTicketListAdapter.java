/*
 * Lists the tickets tied to an asset. Each row shows the ticket's subject and creation time, with
 * both views looked up once per inflated row and then reused on later binds.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.asset.AssetTicket;

/**
 * Rows of an asset's related tickets: subject and when it was opened.
 */
public class AssetTicketListAdapter extends BaseListAdapter<AssetTicket> {

    public AssetTicketListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_asset_ticket;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_at_title);
        ivh.mTvTime = (TextView) convertView.findViewById(R.id.tv_at_time);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, AssetTicket ticket, int position) {
        // The cast holds because getViewHolder creates an ItemViewHolder for every row.
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ivh.mTvTitle.setText(ticket.subject);
        // The time is shown as the raw createdAt text, not reformatted.
        ivh.mTvTime.setText(ticket.createdAt);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
        TextView mTvTime;
    }
}
