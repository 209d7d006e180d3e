/*
 * Shows Baidu map PoiInfo search results as list rows with each place's name and address, and no
 * selection mark. The base adapter calls three methods: getLayout gives the row layout,
 * getViewHolder looks up the two text views once per inflated row, and bindView fills them for
 * each position.
 */
package com.valnerio.helpdesk.baidu.map;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;

import java.util.List;

public class LocationPoiInfoListAdapter extends MyBaseSelectListAdapter<PoiInfo> {

    private BaseActivity mBaseActivity;

    public LocationPoiInfoListAdapter(BaseActivity context, List<PoiInfo> poiInfos) {
        super(context, poiInfos);
        mBaseActivity = context;
    }

    @Override
    protected void setLayoutParams(View layoutView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_location_search_result;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {

        // The holder caches both text views, so bindView can fill a row without calling
        // findViewById again.
        CustomPoiInfoItemViewHolder holder = new CustomPoiInfoItemViewHolder();
        holder.mName = (TextView) convertView.findViewById(R.id.tv_poiinfo_name);
        holder.mAddress = (TextView) convertView.findViewById(R.id.tv_poiinfo_addr);
        return holder;

    }

    @Override
    protected void bindView(View convertView, ViewHolder holder, PoiInfo data, int position) {

        // This cast holds because this adapter's getViewHolder only creates
        // CustomPoiInfoItemViewHolder instances.
        CustomPoiInfoItemViewHolder viewHolder = (CustomPoiInfoItemViewHolder) holder;
        viewHolder.mName.setText(data.name);
        viewHolder.mAddress.setText(data.address);
    }

    /**
     * Non-static inner holder built on the base adapter's ViewHolder type, carrying the row's name
     * and address views.
     */
    private class CustomPoiInfoItemViewHolder extends ExpansionBaseListAdapter<PoiInfo>.ViewHolder {
        TextView mName;
        TextView mAddress;
    }
}
