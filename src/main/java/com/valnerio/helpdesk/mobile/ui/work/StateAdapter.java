/*
 * Lists StateData rows for MyBaseSelectListAdapter. It supplies the row layout and builds a holder
 * from its name and select-icon views. In bindView it fills in the name and shows the icon only on
 * the row at getSelectIndex().
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.StateData;

import java.util.ArrayList;

/**
 * 状态适配器
 * 
 */
public class StateAdapter extends MyBaseSelectListAdapter<StateData> {

	public StateAdapter(Context context, ArrayList<StateData> data) {
		super(context, data);
	}

	@Override
	protected void setLayoutParams(View convertView) {}

	@Override
	protected int getLayout() {
		return R.layout.item_state;
	}

	@Override
	protected ExpansionBaseListAdapter<StateData>.ViewHolder getViewHolder(View convertView) {
		// Both TextViews are found by id in the row view passed in.
		StateViewHolder stateViewHolder = new StateViewHolder();
		stateViewHolder.setTextViewName((TextView) convertView.findViewById(R.id.textview_name_item_state));
		stateViewHolder.setTextViewSelectIcon((TextView) convertView.findViewById(R.id.textview_select_icon_item_state));
		return stateViewHolder;
	}

	@Override
	protected void bindView(View convertView, ExpansionBaseListAdapter<StateData>.ViewHolder holder, StateData data, final int position) {
		StateViewHolder stateViewHolder = (StateViewHolder) holder;
		// Shows the state's name as returned by getName().
		stateViewHolder.getTextViewName().setText(data.getName());

		// Every other row sets GONE explicitly, so a recycled row that once held the selection
		// does not keep its icon; for example, with select index 2, only row 2 shows it, and an
		// index outside the list shows none.
		if (getSelectIndex() == position) {
			stateViewHolder.getTextViewSelectIcon().setVisibility(View.VISIBLE);
		} else {
			stateViewHolder.getTextViewSelectIcon().setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isDataCopy() {
		return false;
	}

	/**
	 * Holds the name and select-icon views for one item_state row.
	 */
	class StateViewHolder extends ExpansionBaseListAdapter<StateData>.ViewHolder {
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
