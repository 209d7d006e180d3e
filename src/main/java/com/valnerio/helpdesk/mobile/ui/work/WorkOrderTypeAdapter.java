/*
 * Lists TicketType rows for MyBaseSelectListAdapter using the item_kind layout. It gives a holder
 * that wraps the name and select-icon views and binds each row's name, showing the icon only where
 * the position equals getSelectIndex().
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.TicketType;

import java.util.List;

/**
 * 工单类型 适配器
 * 
 */
public class WorkOrderTypeAdapter extends MyBaseSelectListAdapter<TicketType> {

	public WorkOrderTypeAdapter(Context context, List<TicketType> data) {
		super(context, data);
	}

	@Override
	protected void setLayoutParams(View convertView) {}

	@Override
	protected int getLayout() {
		return R.layout.item_kind;
	}

	@Override
	protected ExpansionBaseListAdapter<TicketType>.ViewHolder getViewHolder(View convertView) {
		// Looks up both TextViews by id in the given row view.
		KindViewHolder kindViewHolder = new KindViewHolder();
		kindViewHolder.setTextViewName((TextView) convertView.findViewById(R.id.textview_name_item_kind));
		kindViewHolder.setTextViewSelectIcon((TextView) convertView.findViewById(R.id.textview_select_icon_item_kind));
		return kindViewHolder;
	}

	@Override
	protected void bindView(View convertView, ExpansionBaseListAdapter<TicketType>.ViewHolder holder, TicketType data, final int position) {
		KindViewHolder kindViewHolder = (KindViewHolder) holder;
		// Fills in the ticket type's name.
		kindViewHolder.getTextViewName().setText(data.getName());

		// Each bind sets the icon to VISIBLE or GONE, so a recycled row always matches the current
		// selection; for example, with select index 1 in a list of 3, only the second row shows
		// the icon.
		if (getSelectIndex() == position) {
			kindViewHolder.getTextViewSelectIcon().setVisibility(View.VISIBLE);
		} else {
			kindViewHolder.getTextViewSelectIcon().setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isDataCopy() {
		return false;
	}

	/**
	 * Holds the name and select-icon views of one item_kind row.
	 */
	class KindViewHolder extends ExpansionBaseListAdapter<TicketType>.ViewHolder {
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
