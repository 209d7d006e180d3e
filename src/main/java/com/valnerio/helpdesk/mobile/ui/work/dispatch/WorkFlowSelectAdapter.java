/*
 * Binds workflow templates into a selectable list on top of the shared select-list adapter.
 * getViewHolder builds one CustomServiceViewHolder per inflated row, holding the row's name text
 * and selected-state image. bindView then reads that holder to show the template's name.
 */
package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;

import java.util.List;

/**
 * 工作流选择适配器
 */
public class WorkFlowSelectAdapter extends MyBaseSelectListAdapter<WorkFlowTemplate> {
    public WorkFlowSelectAdapter(Context context, List<WorkFlowTemplate> datas) {
        super(context, datas);
    }

    @Override
    protected boolean initSelected() {
        return false;
    }

    @Override
    protected void setLayoutParams(View layout) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_work_flow;
    }

    @Override
    protected ExpansionBaseListAdapter<WorkFlowTemplate>.ViewHolder getViewHolder(View convertView) {
        // Both views are looked up once here and kept on the holder, so bindView reads them from
        // it instead of searching the row again.
        CustomServiceViewHolder viewHolder = new CustomServiceViewHolder();
        viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textview_name_item_workflow);
        viewHolder.imageViewSelected = (ImageView) convertView.findViewById(R.id.imageview_icon_selected_workflow);
        return viewHolder;
    }

    @Override
    protected void bindView(View convertView, ExpansionBaseListAdapter<WorkFlowTemplate>.ViewHolder viewHolder,
            WorkFlowTemplate data, int position) {
        // The cast holds because getViewHolder in this class only ever creates
        // CustomServiceViewHolder instances.
        CustomServiceViewHolder holder = (CustomServiceViewHolder) viewHolder;
        holder.textViewName.setText(data.name);
    }

    /**
     * Its fields are filled in getViewHolder and read in bindView.
     */
    class CustomServiceViewHolder extends ExpansionBaseListAdapter<WorkFlowTemplate>.ViewHolder {
        public TextView textViewName;
        public ImageView imageViewSelected;
    }
}
