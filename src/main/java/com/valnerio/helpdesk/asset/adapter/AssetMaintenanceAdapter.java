/*
 * Lists an asset's maintenance records. Each row shows the record's content, the user's name and
 * the creation time, with the three views looked up once per inflated row and reused through
 * BaseListAdapter's holder in the view tag.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.asset.AssetMaintenance;

/**
 * Rows of an asset's maintenance records: what was done, by whom, when.
 */
public class AssetMaintenanceAdapter extends BaseListAdapter<AssetMaintenance> {

    public AssetMaintenanceAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_asset_maintenance;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_am_content);
        ivh.mTvUser = (TextView) convertView.findViewById(R.id.tv_am_user);
        ivh.mTvTime = (TextView) convertView.findViewById(R.id.tv_am_time);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, AssetMaintenance maintenance, int position) {
        // The cast holds because getViewHolder creates an ItemViewHolder for every row of this
        // adapter.
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ivh.mTvContent.setText(maintenance.content);
        ivh.mTvUser.setText(maintenance.userName);
        // createdAt is shown exactly as the text it arrives in, with no date formatting.
        ivh.mTvTime.setText(maintenance.createdAt);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvContent;
        TextView mTvUser;
        TextView mTvTime;
    }
}
