/*
 * Keeps a multi-select list of custom-field options, each row showing an option's value with a
 * checked or unchecked icon. The selection lives in a map keyed by option name and is seeded from
 * the list passed to the constructor. clickItem toggles an entry and redraws, and bindView reads
 * the map for each row. getSelectedItem joins the selected values with commas.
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
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 工单自定义字段-多选-选项类 适配器
 */
public class TicketCustomFieldMultiOptionAdapter extends BaseListAdapter<NameValuePair> {
    //选项 已经选择的值,以name作为标识
    private Map<String,String> mMapSelected;
    public TicketCustomFieldMultiOptionAdapter(Context context,List<NameValuePair> nvs){
        super(context);
        // The map must exist before initSelectedItem fills it; because it starts empty, a null or
        // empty initial list leaves nothing selected.
        mMapSelected = new HashMap<>();
        //初始化起始选项
        initSelectedItem(nvs);
    }

    /**
     * 初始化多选的基准值
     * @param nvs
     */
    private void initSelectedItem(List<NameValuePair> nvs){
        // Null or empty input is skipped, and when two pairs share a name the later value wins
        // because put overwrites.
        if(Optional.fromNullable(nvs).isPresent()&&nvs.size()>0){
            ListIterator<NameValuePair> iter = nvs.listIterator();
            while(iter.hasNext()){
                NameValuePair nv = iter.next();
                mMapSelected.put(nv.name,nv.value);
            }
        }
    }

    /**
     * 用户点击操作
     * 1.选中 key-value放入mMapSelected
     * 2.取消选择 在mMapSelected中删除
     * @param nv 点击的类
     */
    public void clickItem(NameValuePair nv){
        // An entry whose stored value is null or empty counts as unselected, so the click puts it
        // back; any other stored value means the click removes it. For example, clicking name "a"
        // with value "x" twice first adds it and then removes it.
        String value = mMapSelected.get(nv.name);
        if(Strings.isNullOrEmpty(value)){
            mMapSelected.put(nv.name,nv.value);
        }else{
            mMapSelected.remove(nv.name);
        }
        // Redraws the list so bindView picks up the changed icons.
        notifyDataSetChanged();
    }

    /**
     * 处理选择项得到一个字符串 a,b,c
     * @return
     */
    public String getSelectedItem(){
        // Values come out in HashMap iteration order, not the order of the option list: with a→"x"
        // and b→"y" the result may be "x,y" or "y,x", and an empty map gives "".
        StringBuffer sb = new StringBuffer();
        for(Map.Entry<String,String> entry : mMapSelected.entrySet()){
            if(sb.toString().isEmpty()){
                sb.append(entry.getValue());
            }else{
                sb.append(","+entry.getValue());
            }
        }
        return sb.toString();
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
        // Each row starts from the unchecked icon and switches only when the map holds a non-empty
        // value for this option's name, which is the same test clickItem uses.
        ivh.mIvOption.setImageResource(R.mipmap.gongdan_weixuanzhong);

        String value = mMapSelected.get(nameValue.name);
        if(!Strings.isNullOrEmpty(value)){
            ivh.mIvOption.setImageResource(R.mipmap.gongdan_xuanzhong);
        }
        // The row shows the option's value, while the selection is tracked by its name.
        ivh.mTvValue.setText(nameValue.value);
    }

    /**
     * Holds the icon and text views that getViewHolder finds once and bindView fills on each bind.
     */
    private class ItemViewHolder extends ViewHolder{
        ImageView mIvOption;
        TextView mTvValue;
    }
}
