/*
 * Lists service desks as rows whose text is the desk name passed through
 * ValueTransform.chgServiceDeskName. Each row also holds a detail image view, which bindView
 * leaves as the layout defines it.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.utility.ValueTransform;

public class TicketHandlerListAdapter extends BaseListAdapter<ServiceDesk> {

    public TicketHandlerListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_handler_svcdesk;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView)convertView.findViewById(R.id.tv_handler_svcdesk_name);
        ivh.mIvDetail = (ImageView)convertView.findViewById(R.id.iv_handler_svcdesk_detail);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ServiceDesk serviceDesk, int position) {
        ItemViewHolder ivh = (ItemViewHolder)viewHolder;

        // The row shows the converted name, not the raw serviceDesk.name.
        String name = ValueTransform.chgServiceDeskName(serviceDesk.name);

        ivh.mTvName.setText(name);
    }

    /**
     * Holds the name text and the detail icon; only the name is set during binding.
     */
    private class ItemViewHolder extends ViewHolder{
        TextView mTvName;
        ImageView mIvDetail;
    }
}
