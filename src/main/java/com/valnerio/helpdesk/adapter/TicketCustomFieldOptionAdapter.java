/*
 * Keeps a single-select list of custom-field options, holding at most one chosen NameValuePair.
 * clickItem replaces or clears that choice and returns it. bindView marks the row whose name
 * matches the choice with the checked icon.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.google.common.base.Optional;

/**
 * 工单自定义字段-单选-选项类 适配器
 */
public class TicketCustomFieldOptionAdapter extends BaseListAdapter<NameValuePair> {
    //选项 已经选择的值
    private NameValuePair mNameValue;
    public TicketCustomFieldOptionAdapter(Context context,NameValuePair nv){
        super(context);
        // The initial choice may be null, which means nothing is selected.
        mNameValue = nv;
    }

    /**
     * 用户点击操作
     * 1.选中 将点击的选项重新赋值 mNameValue
     * 2.取消选中 将点击的选项置null
     * @param nv 点击的类
     */
    public NameValuePair clickItem(NameValuePair nv){
        // Options are compared by name only. Clicking the chosen option clears it to null,
        // clicking another option replaces it, and with nothing chosen the click selects.
        if(Optional.fromNullable(mNameValue).isPresent()){
            if(mNameValue.name.equals(nv.name)){
                mNameValue = null;
            }else{
                mNameValue = nv;
            }
        }else{
            mNameValue = nv;
        }
        notifyDataSetChanged();
        // The caller gets the new choice, or null after a deselect.
        return mNameValue;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_customfield_option;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mIvOption = (ImageView)convertView.findViewById(R.id.iv_cf_option);
        ivh.mTvValue = (TextView)convertView.findViewById(R.id.tv_cf_value);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, NameValuePair nameValue, int position) {
        ItemViewHolder ivh = (ItemViewHolder)viewHolder;
        // Every row starts unchecked, and only the row whose name equals the current choice's name
        // gets the checked icon.
        ivh.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);
        if(Optional.fromNullable(mNameValue).isPresent()){
            if(mNameValue.name.equals(nameValue.name)){
                ivh.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
            }
        }
        ivh.mTvValue.setText(nameValue.value);
    }

    /**
     * Holds the icon and text views that getViewHolder finds and bindView fills.
     */
    private class ItemViewHolder extends ViewHolder{
        ImageView mIvOption;
        TextView mTvValue;
    }
}
