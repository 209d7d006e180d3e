/*
 * Lists service desks by display name and creation time. The name passes through
 * ValueTransform.chgServiceDeskName, the same conversion the group properties adapter applies to a
 * bound desk.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.utility.ValueTransform;

public class ClientGroupSvcDeskAdapter extends BaseListAdapter<ServiceDesk> {

    public ClientGroupSvcDeskAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_clientgroup_svcdesk;
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvName = (TextView) v.findViewById(R.id.tv_cg_svcdesk_name);
        ivh.mTvCreateTime = (TextView) v.findViewById(R.id.tv_cg_svcdesk_createtime);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ServiceDesk data, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ivh.mTvName.setText(ValueTransform.chgServiceDeskName(data.name));
        // The creation time is placed after a fixed label as it is; a null createdAt prints as the
        // text null.
        String createTime = String.format("创建时间: %1$s", data.createdAt);
        ivh.mTvCreateTime.setText(createTime);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvName;
        TextView mTvCreateTime;
    }
}
