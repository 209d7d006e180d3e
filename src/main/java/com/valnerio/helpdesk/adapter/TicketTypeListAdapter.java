/*
 * Lists ticket types with a selection icon, keeping at most one selected type in mType and
 * comparing types by id. clickItem toggles that selection and refreshes the list, and bindView
 * then marks the row whose id matches.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.TicketType;
import com.google.common.base.Optional;

public class TicketTypeListAdapter extends BaseListAdapter<TicketType> {

    /**
     * Current selection, or null for none. It starts as the type given to the constructor and is
     * changed only by clickItem.
     */
    private TicketType mType;

    public TicketTypeListAdapter(Context context, TicketType type) {
        super(context);
        mType = type;
    }

    /**
     * Toggles the selection by id. Clicking the selected type clears it, and clicking any other
     * type selects it: with type 3 selected, clicking 3 returns null and clicking 5 returns type
     * 5. notifyDataSetChanged rebinds the rows so the icon moves, and the return value is the new
     * selection, possibly null.
     */
    public TicketType clickItem(TicketType type) {
        if (Optional.fromNullable(mType).isPresent()) {
            if (mType.id.equals(type.id))
                mType = null;
            else
                mType = type;
        } else {
            mType = type;
        }
        notifyDataSetChanged();
        return mType;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_type;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mIvOption = (ImageView) convertView.findViewById(R.id.iv_ticket_type_option);
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_ticket_type_name);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, TicketType ticketType, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // The default icon is set first and replaced only on an id match, so a recycled row drops
        // an old mark.
        ivh.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        if (Optional.fromNullable(mType).isPresent() && mType.id.equals(ticketType.id)) {
            ivh.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
        }
        ivh.mTvName.setText(ticketType.name);
    }

    private class ItemViewHolder extends ViewHolder {
        ImageView mIvOption;
        TextView mTvName;
    }
}
