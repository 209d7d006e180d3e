/*
 * Lists an asset's attachments on top of BaseListAdapter. getViewHolder looks up the name and type
 * text views once per inflated row, and bindView fills them from each Attachment's fileName and
 * contentType.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.Attachment;

/**
 * Rows of an asset's attachments: file name and type.
 */
public class AssetFileAdapter extends BaseListAdapter<Attachment> {

    public AssetFileAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_asset_file;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_afile_name);
        ivh.mTvType = (TextView) convertView.findViewById(R.id.tv_afile_type);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Attachment attachment, int position) {
        // The cast holds because getViewHolder creates an ItemViewHolder for every row of this
        // adapter.
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ivh.mTvName.setText(attachment.fileName);
        ivh.mTvType.setText(attachment.contentType);
    }

    /**
     * Holds the two text views found once per inflated row, so later binds reuse them.
     */
    private class ItemViewHolder extends ViewHolder {
        TextView mTvName;
        TextView mTvType;
    }
}
