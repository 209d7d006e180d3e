/*
 * Renders each StringObject as a single-line row showing its title field. There is no selection
 * state; each bind just sets the text.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.StringObject;

public class TicketServiceCatalogAdapter extends BaseListAdapter<StringObject> {

    public TicketServiceCatalogAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_service_catalog;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_svc_catalog_name);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, StringObject stringObject, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // The title is set on every bind, so a reused row never shows an earlier entry's text.
        ivh.mTvName.setText(stringObject.title);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvName;
    }
}
