/*
 * Shows Baidu map PoiInfo results as selectable rows with a name, an address and a check image.
 * The check image appears only on the row whose position equals the base adapter's select index.
 * The base adapter calls getLayout, getViewHolder and bindView for each row. addListData lets
 * callers append further results to the same backing list.
 */
package com.valnerio.helpdesk.baidu.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;

import java.util.List;

public class LocationPoiListAdapter extends MyBaseSelectListAdapter<PoiInfo> {

    private BaseActivity mBaseActivity;

    public LocationPoiListAdapter(BaseActivity context, List<PoiInfo> poiInfos) {
        super(context, poiInfos);
        mBaseActivity = context;
    }

    @Override
    protected void setLayoutParams(View layoutView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_location;
    }

    /**
     * Appends in place to the list that getDatas returns. It does not notify the adapter, so new
     * rows appear only after the adapter is notified. A null argument throws from addAll.
     */
    public void addListData(List<PoiInfo> datas) {
        getDatas().addAll(datas);
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {

        // The holder caches the three views so bindView can reach them without further lookups.
        CustomPoiItemViewHolder holder = new CustomPoiItemViewHolder();
        holder.mName = (TextView) convertView.findViewById(R.id.tv_poi_name);
        holder.mAddress = (TextView) convertView.findViewById(R.id.tv_poi_addr);
        holder.mChoose = (ImageView) convertView.findViewById(R.id.iv_poi_choose);
        return holder;

    }

    @Override
    protected void bindView(View convertView, ViewHolder holder, PoiInfo data, int position) {

        CustomPoiItemViewHolder viewHolder = (CustomPoiItemViewHolder) holder;
        viewHolder.mName.setText(data.name);
        viewHolder.mAddress.setText(data.address);
        // Visibility is set both ways on every bind. A reused row view would otherwise keep the
        // check mark from the position it showed before.
        if (getSelectIndex() == position) {
            viewHolder.mChoose.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mChoose.setVisibility(View.GONE);
        }
    }

    /**
     * Inner holder for a row's name, address and check image views.
     */
    private class CustomPoiItemViewHolder extends ExpansionBaseListAdapter<PoiInfo>.ViewHolder {
        TextView mName;
        TextView mAddress;
        ImageView mChoose;
    }
}
