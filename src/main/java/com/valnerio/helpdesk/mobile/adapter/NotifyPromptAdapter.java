/*
 * Renders a single-choice list of strings on top of MyBaseSelectListAdapter: each row shows its
 * string and an indicator image that uses the "down" drawable only for the row at the base
 * adapter's selected index.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;

import java.util.List;

public class NotifyPromptAdapter extends MyBaseSelectListAdapter<String> {

	public NotifyPromptAdapter(Context context, List<String> ringLists) {
		super(context, ringLists);
	}

	/**
	 * Left empty, so rows keep the layout parameters of the inflated layout.
	 */
	@Override
	protected void setLayoutParams(View convertView) {
		
	}

	@Override
	protected int getLayout() {
		return R.layout.select_iamgebutton_adapter;
	}

	@Override
	protected ExpansionBaseListAdapter<String>.ViewHolder getViewHolder(View convertView) {
		return new NotifyPromptViewHolder(convertView);
	}

	@Override
	protected void bindView(View convertView, ExpansionBaseListAdapter<String>.ViewHolder holder,
			final String data, int position) {
		NotifyPromptViewHolder viewHolder = (NotifyPromptViewHolder) holder;
		viewHolder.tv.setText(data);
		// Every bind re-checks the selected index, so a redraw after the selection changes updates
		// each row's indicator, recycled rows included.
		if (getSelectIndex() == position) {
			viewHolder.iv.setBackgroundResource(R.drawable.select_point_down);
		} else {
			viewHolder.iv.setBackgroundResource(R.drawable.select_point_normal);
		}
	}

	public class NotifyPromptViewHolder extends ExpansionBaseListAdapter<String>.ViewHolder {
		TextView tv;
		ImageView iv;
		/**
		 * Looks up the text and image views once per inflated row.
		 */
		public NotifyPromptViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.select_imagebtn_ring_tv);
			iv = (ImageView) v.findViewById(R.id.select_imagebtn_btn);
		}
	}
}
