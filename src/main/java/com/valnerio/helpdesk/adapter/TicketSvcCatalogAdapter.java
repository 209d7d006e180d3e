/*
 * Renders each ServiceCatalog as a row in the dialog list layout, showing only its name in one
 * text view. Each bind simply replaces the text, so rows hold no state of their own.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;

public class TicketSvcCatalogAdapter extends BaseListAdapter<ServiceCatalog> {

    public TicketSvcCatalogAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_listview_item_ticket_svc_catalog;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvItem = (TextView) convertView.findViewById(R.id.tv_svc_ctg_item);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ServiceCatalog serviceCatalog, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // Only the name is shown; no other ServiceCatalog field reaches the row.
        ivh.mTvItem.setText(serviceCatalog.name);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvItem;
    }
}
