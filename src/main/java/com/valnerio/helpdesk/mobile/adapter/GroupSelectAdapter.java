/*
 * Lists service desks for selection, each as a name with an icon. The desks are copied once in the
 * constructor and never replaced, so the row count is fixed for the adapter's lifetime. getView
 * reuses a tagged holder on recycled rows. A desk with no name is drawn as a fixed workflow entry,
 * and a named desk is drawn as a group, with its name translated when a string resource matches
 * it.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<ServiceDesk> serviceDesks = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public GroupSelectAdapter(Context context, List<ServiceDesk> datas) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Only null is screened here; an empty list simply gives zero rows.
        if (Optional.fromNullable(datas).isPresent()) {
            serviceDesks.addAll(datas);
        }
    }

    @Override
    public int getCount() {
        return serviceDesks.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceDesks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupSelectViewHolder groupSelectViewHolder;
        if (convertView == null) {
            groupSelectViewHolder = new GroupSelectViewHolder();
            // Inflated without a parent; the holder tag set below lets a recycled row skip the two
            // view lookups.
            convertView = mLayoutInflater.inflate(R.layout.item_group_select, null, false);
            groupSelectViewHolder.textViewName = (TextView) convertView.findViewById(R.id.textview_name_item_group);
            groupSelectViewHolder.imageViewSelect = (ImageView) convertView.findViewById(R.id.imageview_icon_selected_item_group);
            convertView.setTag(groupSelectViewHolder);
        } else {
            groupSelectViewHolder = (GroupSelectViewHolder) convertView.getTag();
        }
        ServiceDesk desk = serviceDesks.get(position);
        String deskName = desk.getName();
        // A null name and an empty name are treated alike: both show the fixed label, the workflow
        // icon and its own background colour.
        if (Strings.isNullOrEmpty(deskName)) {
            groupSelectViewHolder.textViewName.setText("工作流");
            groupSelectViewHolder.imageViewSelect.setBackgroundResource(R.color.white_9f);
            groupSelectViewHolder.imageViewSelect.setImageResource(R.drawable.workflow_icon);
        } else {
            // Unlike the ticket adapters, only a positive id counts as a match, so zero or a
            // negative value keeps the desk name exactly as received.
            int id = ValidateUtility.getTicketDealingTitle(deskName);
            if (id > 0) {
                deskName = mContext.getResources().getString(id);
            }
            groupSelectViewHolder.textViewName.setText(deskName);
            // The background is set in both branches, because a recycled row may still carry the
            // workflow entry's colour.
            groupSelectViewHolder.imageViewSelect.setBackgroundResource(R.color.white);
            groupSelectViewHolder.imageViewSelect.setImageResource(R.drawable.group_image);
        }
        return convertView;
    }

    private class GroupSelectViewHolder {
        private TextView textViewName;
        private ImageView imageViewSelect;
    }
}
