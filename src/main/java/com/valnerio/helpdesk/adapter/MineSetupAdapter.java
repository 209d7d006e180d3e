/*
 * Shows a list of plain strings, one per row, each set as the text of the row's single title view
 * in the listview_item_mine_setup layout.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;

public class MineSetupAdapter extends BaseListAdapter<String> {

    public MineSetupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_mine_setup;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_setup_title);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, String s, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        // Each bind replaces the text, so a recycled row shows only its current string.
        ivh.mTvTitle.setText(s);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
    }
}
