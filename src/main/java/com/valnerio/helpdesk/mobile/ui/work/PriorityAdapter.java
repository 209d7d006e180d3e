package com.valnerio.helpdesk.mobile.ui.work;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.PriorityData;

import java.util.ArrayList;

/**
 * 优先级适配器（单选列表，选中行显示选中图标）。
 * 行布局与状态列表相同（item_state）。
 */
public class PriorityAdapter extends MyBaseSelectListAdapter<PriorityData> {

	public PriorityAdapter(Context context, ArrayList<PriorityData> data) {
		super(context, data);
	}

	@Override
	protected void setLayoutParams(View convertView) {}

	@Override
	protected int getLayout() {
		return R.layout.item_state;
	}

	@Override
	protected ExpansionBaseListAdapter<PriorityData>.ViewHolder getViewHolder(View convertView) {
		PriorityViewHolder priorityViewHolder = new PriorityViewHolder();
		priorityViewHolder.setTextViewName((TextView) convertView.findViewById(R.id.textview_name_item_state));
		priorityViewHolder.setTextViewSelectIcon((TextView) convertView.findViewById(R.id.textview_select_icon_item_state));
		return priorityViewHolder;
	}

	@Override
	protected void bindView(View convertView, ExpansionBaseListAdapter<PriorityData>.ViewHolder holder, PriorityData data, final int position) {
		PriorityViewHolder priorityViewHolder = (PriorityViewHolder) holder;
		priorityViewHolder.getTextViewName().setText(data.getName());

		// Recycled rows must hide the icon again, so every row sets it.
		if (getSelectIndex() == position) {
			priorityViewHolder.getTextViewSelectIcon().setVisibility(View.VISIBLE);
		} else {
			priorityViewHolder.getTextViewSelectIcon().setVisibility(View.GONE);
		}
	}

	/**
	 * 一行 item_state 的名称和选中图标
	 */
	class PriorityViewHolder extends ExpansionBaseListAdapter<PriorityData>.ViewHolder {
		TextView textViewName;
		TextView textViewSelectIcon;

		public TextView getTextViewName() {
			return textViewName;
		}

		public void setTextViewName(TextView textViewName) {
			this.textViewName = textViewName;
		}

		public TextView getTextViewSelectIcon() {
			return textViewSelectIcon;
		}

		public void setTextViewSelectIcon(TextView textViewSelectIcon) {
			this.textViewSelectIcon = textViewSelectIcon;
		}
	}
}
