/*
 * Binds home-page grid tiles for panel views, each with a title, a count, background shapes and an
 * icon chosen by the panel's numeric type. getViewHolder looks up the four views once per inflated
 * tile, and bindView styles and fills them.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.PanelView;

public class HomePageViewListAdapter extends BaseListAdapter<PanelView> {

    public HomePageViewListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.gridview_item_view;
    }

    private class HomePageItemViewHolder extends ViewHolder {

        ImageView mIvIcon;

        ImageView mIvItem;

        TextView mTvCount;

        TextView mTvTitle;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        HomePageItemViewHolder ivh = new HomePageItemViewHolder();

        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_gv_title);
        ivh.mTvCount = (TextView) convertView.findViewById(R.id.tv_gv_count);
        ivh.mIvItem = (ImageView) convertView.findViewById(R.id.iv_gv_item);
        ivh.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_gv_icon);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, PanelView panelView, int position) {
        HomePageItemViewHolder ivh = (HomePageItemViewHolder) viewHolder;
        // Types 1 and 2 share the client-style backgrounds and differ only in their icon, and type
        // 3 uses the chat style. Types 4 and 5 are styled identically with the ticket style. Any
        // other type leaves the backgrounds and icon as the recycled tile had them.
        switch (panelView.type) {
            case 1:
                ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_client);
                ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_clienttitle);
                ivh.mIvIcon.setImageResource(R.mipmap.kehu_datubiao);
                break;
            case 2:
                ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_client);
                ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_clienttitle);
                ivh.mIvIcon.setImageResource(R.mipmap.kefu);
                break;
            case 3:
                ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_chat);
                ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_chattitle);
                ivh.mIvIcon.setImageResource(R.mipmap.shequneirong);
                break;
            case 4:
                ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_ticket);
                ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_tickettitle);
                ivh.mIvIcon.setImageResource(R.mipmap.gongdan_datubiao);
                break;
            case 5:
                ivh.mIvItem.setBackgroundResource(R.drawable.shape_gridview_item_ticket);
                ivh.mTvTitle.setBackgroundResource(R.drawable.shape_gridview_item_tickettitle);
                ivh.mIvIcon.setImageResource(R.mipmap.gongdan_datubiao);
                break;
        }

        // Title and count are set for every type, the count through its toString form.
        ivh.mTvTitle.setText(panelView.title);
        ivh.mTvCount.setText(panelView.count.toString());
    }
}
