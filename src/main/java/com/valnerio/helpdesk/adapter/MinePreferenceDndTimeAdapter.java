/*
 * Fills a two-text row layout from each NameValuePair, and holds no state beyond the base
 * adapter's items. bindView sets both texts on every call, so a recycled row never keeps values
 * from its earlier item.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;

/**
 * One row per NameValuePair: the name is the title and the value is the time text.
 */
public class MinePreferenceDndTimeAdapter extends BaseListAdapter<NameValuePair> {

    public MinePreferenceDndTimeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_mine_dnd_time;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_dnd_title);
        ivh.mTvTime = (TextView) convertView.findViewById(R.id.tv_dnd_time);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, NameValuePair nameValue, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // A null name or value shows as empty text, since TextView treats a null text as empty.
        ivh.mTvTitle.setText(nameValue.name);
        ivh.mTvTime.setText(nameValue.value);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
        TextView mTvTime;
    }
}
