/*
 * Shows each option of a multi-select custom field as a row with its name and a mark for whether
 * it is selected. Which items are selected is tracked by MyBaseSelectListAdapter through
 * changeSelects, isSelect and getSelectDatas. This adapter only builds the row holder and draws
 * each row from that state.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;

import java.util.List;

public class CustomFieldCheckAdapter extends MyBaseSelectListAdapter<NameValuePair> {

    /**
     * Stored here but not read by any method in this class.
     */
    private Context mContext;

    public CustomFieldCheckAdapter(Context context, List<NameValuePair> data) {
        super(context, data);
        mContext = context;
    }
    
    /**
     * 刷新多选自定义面板列表内容
     *
     * @descb
     * @param listData
     */
    public void setCustomFieldCheckData(List<NameValuePair> listData){
        upDateData(listData);
        notifyDataSetChanged();
    }

    @Override
    protected void setLayoutParams(View parentView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.custom_field_check_item;
    }

    @Override
    protected ExpansionBaseListAdapter<NameValuePair>.ViewHolder getViewHolder(View baseView) {
        // Looks up the name text and the mark image once per inflated row. The base class reuses
        // the holder for later rows.
        CustomFieldCheckListViewHolder holder = new CustomFieldCheckListViewHolder();
        holder.mCheckItemText =
                (TextView) baseView.findViewById(R.id.custom_field_check_value);
        holder.mCheckItemImage = (ImageView) baseView.findViewById(R.id.custom_field_check_image);
        return holder;
    }

    @Override
    protected void bindView(View view, ExpansionBaseListAdapter<NameValuePair>.ViewHolder holder,
            NameValuePair item, int position) {
        CustomFieldCheckListViewHolder mHolder = (CustomFieldCheckListViewHolder) holder;
        mHolder.mCheckItemText.setText(item.name);
        // A selected item shows the checked icon. Any other item shows the corner_edge_3 drawable,
        // so a reused row never keeps the icon of its earlier item.
        if (isSelect(item)) {
            mHolder.mCheckItemImage.setImageResource(R.drawable.icon_checked);
        } else {
        	mHolder.mCheckItemImage.setImageResource(R.drawable.corner_edge_3);
        }
    }

    /**
     * Holds the two views that bindView fills for each row.
     */
    private class CustomFieldCheckListViewHolder extends ExpansionBaseListAdapter<NameValuePair>.ViewHolder {
        TextView mCheckItemText;
        ImageView mCheckItemImage;
    }

}
