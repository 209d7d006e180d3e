/*
 * Shows each ServiceDesk as one row of the handler list, built from the
 * listview_item_ticket_handler_svcdesk layout. BaseListAdapter asks getViewHolder to look up the
 * row's views once, and then calls bindView for each item to fill them.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.utility.Utils;

public class TicketHandlerListAdapter extends BaseListAdapter<ServiceDesk> {

    public TicketHandlerListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_handler_svcdesk;
    }

    @Override
    protected BaseListAdapter<ServiceDesk>.AbstractViewHolder getViewHolder(View convertView) {
        // The name label and the detail icon are found once per inflated row and kept in the
        // holder, so later binds skip the findViewById lookups.
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_handler_svcdesk_name);
        ivh.mIvDetail = (ImageView) convertView.findViewById(R.id.iv_handler_svcdesk_detail);
        return ivh;
    }

    @Override
    protected void bindView(BaseListAdapter<ServiceDesk>.AbstractViewHolder viewHolder, final ServiceDesk serviceDesk, final int position) {
        // The cast relies on the holder having been created by getViewHolder above, which only
        // ever returns ItemViewHolder.
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

		// The raw desk name goes through Utils.chgServiceDeskName before display, so the label may
		// differ from serviceDesk.name.
		String name = Utils.chgServiceDeskName(serviceDesk.name);
        ivh.mTvName.setText(name);
    }

    private class ItemViewHolder extends BaseListAdapter<ServiceDesk>.AbstractViewHolder {
        TextView mTvName;
        ImageView mIvDetail;
    }
}
