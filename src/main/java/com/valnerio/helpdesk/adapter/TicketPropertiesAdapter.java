/*
 * Shows each TicketProperty as a row holding its name and its content in two text views.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.TicketProperty;

public class TicketPropertiesAdapter extends BaseListAdapter<TicketProperty> {

    public TicketPropertiesAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_properties_show;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_prop_name);
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_prop_content);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, TicketProperty ticketProperty, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // Both views are overwritten on every bind, so a reused row shows only the current
        // property.
        ivh.mTvName.setText(ticketProperty.name);
        ivh.mTvContent.setText(ticketProperty.content);
    }

    /**
     * Holds the name and content views that getViewHolder looks up once per row.
     */
    private class ItemViewHolder extends ViewHolder {
        TextView mTvName;
        TextView mTvContent;
    }
}
