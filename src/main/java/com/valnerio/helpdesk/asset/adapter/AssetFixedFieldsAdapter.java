/*
 * Lists an asset's properties. Each row shows a name followed by either content text or a
 * checkbox, chosen by the property's isCheck flag, and the box's state comes from the content
 * text.
 */
package com.valnerio.helpdesk.asset.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.asset.AssetProperty;

/**
 * Rows of the asset detail: name and content; a checkbox field shows a checkbox, ticked when its
 * value is "true".
 */
public class AssetFixedFieldsAdapter extends BaseListAdapter<AssetProperty> {

    public AssetFixedFieldsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_asset_property;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_af_name);
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_af_content);
        ivh.mCbCheck = (CheckBox) convertView.findViewById(R.id.cb_af_check);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, AssetProperty property, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ivh.mTvName.setText(property.name);
        ivh.mTvContent.setText(property.content);
        // The two views swap: isCheck true hides the text and shows the checkbox, and false does
        // the opposite, so a recycled row never shows both.
        ivh.mTvContent.setVisibility(property.isCheck ? View.GONE : View.VISIBLE);
        ivh.mCbCheck.setVisibility(property.isCheck ? View.VISIBLE : View.GONE);
        // Only the exact lowercase text "true" ticks the box; "True", "1" or null leave it
        // unticked. The tick is set on every bind, so a recycled row does not keep an earlier
        // state.
        ivh.mCbCheck.setChecked("true".equals(property.content));
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvName;
        TextView mTvContent;
        CheckBox mCbCheck;
    }
}
