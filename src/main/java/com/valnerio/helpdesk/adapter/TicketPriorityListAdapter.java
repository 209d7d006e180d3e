/*
 * Shows NameValuePair options as rows with a selection icon and a name, and marks the row whose
 * name equals the priority passed to the constructor. That priority is fixed for the adapter's
 * lifetime, so showing another selection needs a new adapter.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.google.common.base.Optional;

public class TicketPriorityListAdapter extends BaseListAdapter<NameValuePair> {

    /**
     * Name of the option to mark. When it is null, every row shows the unselected icon.
     */
    private String mPriority;

    public TicketPriorityListAdapter(Context context, String priority) {
        super(context);
        mPriority = priority;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_priority;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mIvOption = (ImageView) convertView.findViewById(R.id.iv_ticket_priority_option);
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_ticket_priority_name);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, NameValuePair nameValue, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // The unselected icon is always set first and then replaced on a match, so a reused row
        // cannot keep a stale mark. The match is an exact String.equals on the name, which is
        // case-sensitive.
        ivh.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        if (Optional.fromNullable(mPriority).isPresent() && nameValue.name.equals(mPriority)) {
            ivh.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
        }
        ivh.mTvName.setText(nameValue.name);

    }

    private class ItemViewHolder extends ViewHolder {
        ImageView mIvOption;
        TextView mTvName;
    }
}
