/*
 * Renders each TicketTemplate as a row showing only its name in a single text view. Each bind just
 * replaces the text, and the adapter keeps no selection state.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.TicketTemplate;

public class TicketTemplateAdapter extends BaseListAdapter<TicketTemplate> {

    public TicketTemplateAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_template;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_tt_name);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, TicketTemplate ticketTemplate, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // Set on every bind, so a recycled row always reflects the template at this position.
        ivh.mTvName.setText(ticketTemplate.name);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvName;
    }
}
