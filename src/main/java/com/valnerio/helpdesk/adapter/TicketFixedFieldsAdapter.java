/*
 * Binds ticket properties to name/content rows, marking required fields with a trailing asterisk
 * and showing each property's notes as the content hint.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.TicketProperty;

public class TicketFixedFieldsAdapter extends BaseListAdapter<TicketProperty> {
    private BaseActivity mBaseActivity;

    public TicketFixedFieldsAdapter(Context context) {
        super(context);
        // The context must be a BaseActivity, or this cast fails.
        mBaseActivity = (BaseActivity)context;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_properties;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView)convertView.findViewById(R.id.tv_field_name);
        ivh.mTvContent = (TextView)convertView.findViewById(R.id.tv_field_content);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, TicketProperty ticketProperty, int position) {
        ItemViewHolder ivh = (ItemViewHolder)viewHolder;
        // For example, a required property named "Title" shows as "Title*".
        if(ticketProperty.required){
            ivh.mTvName.setText(ticketProperty.name+"*");
        }else{
            ivh.mTvName.setText(ticketProperty.name);
        }
        ivh.mTvContent.setText(ticketProperty.content);
        // With no notes the hint is set to null rather than left alone, so after each bind the
        // hint depends only on this property.
        if(!TextUtils.isEmpty(ticketProperty.notes)){
            ivh.mTvContent.setHint(ticketProperty.notes);
        }else{
            ivh.mTvContent.setHint(null);
        }
    }

    /**
     * Holds the name and content views that getViewHolder finds and bindView fills.
     */
    private class ItemViewHolder extends ViewHolder{
        TextView mTvName;
        TextView mTvContent;
    }
}
