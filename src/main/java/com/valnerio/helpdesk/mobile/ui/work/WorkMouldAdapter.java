/*
 * Shows TicketTemplate rows for MyBaseSelectListAdapter. It gives the item_work_mould layout,
 * builds a holder from its name and select-icon TextViews, and in bindView marks only the row
 * whose position matches getSelectIndex().
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.TicketTemplate;

import java.util.List;

/**
 * 工单模板 适配器
 * 
 */
public class WorkMouldAdapter extends MyBaseSelectListAdapter<TicketTemplate> {

	public WorkMouldAdapter(Context context, List<TicketTemplate> data) {
		super(context, data);
	}

	@Override
	protected void setLayoutParams(View convertView) {}

	@Override
	protected int getLayout() {
		return R.layout.item_work_mould;
	}

	@Override
	protected ExpansionBaseListAdapter<TicketTemplate>.ViewHolder getViewHolder(View convertView) {
		// The holder gets its two views by id from the given row.
		WorkMouldViewHolder mouldViewHolderHolder = new WorkMouldViewHolder();
		mouldViewHolderHolder.setTextViewName((TextView) convertView.findViewById(R.id.textview_name_item_work_mould));
		mouldViewHolderHolder.setTextViewSelectIcon((TextView) convertView.findViewById(R.id.textview_select_icon_item_work_mould));
		return mouldViewHolderHolder;
	}

	@Override
	protected void bindView(View convertView, ExpansionBaseListAdapter<TicketTemplate>.ViewHolder holder, TicketTemplate data, final int position) {
		WorkMouldViewHolder mouldViewHolder = (WorkMouldViewHolder) holder;
		// Each row shows the template's name.
		mouldViewHolder.getTextViewName().setText(data.getName());

		// The icon is set on every bind, visible or GONE, so reused views never show a stale mark;
		// for example, with select index 0, only the first row is marked, and a select index
		// matching no position marks none.
		if (getSelectIndex() == position) {
			mouldViewHolder.getTextViewSelectIcon().setVisibility(View.VISIBLE);
		} else {
			mouldViewHolder.getTextViewSelectIcon().setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isDataCopy() {
		return false;
	}

	/**
	 * Caches the name and select-icon views of one template row.
	 */
	class WorkMouldViewHolder extends ExpansionBaseListAdapter<TicketTemplate>.ViewHolder {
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
