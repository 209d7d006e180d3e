/*
 * Draws the options of a single-select custom field as rows, each with a name and a selection
 * mark. The mark follows the one position kept by the base adapter through setSelectIndex and
 * getSelectIndex, not the options' own selected flags.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;

import java.util.List;

public class CustomFieldOptionAdapter extends MyBaseSelectListAdapter<NameValuePair> {

	/**
	 * Stored here but not read by any method in this class.
	 */
	private Context mContext;

	public CustomFieldOptionAdapter( Context context,List<NameValuePair> list) {
		super(context, list);
		mContext = context;
	}

	@Override
	protected void setLayoutParams(View parentView) {

	}

	@Override
	protected int getLayout() {
		return R.layout.item_priority;
	}

	@Override
	protected ExpansionBaseListAdapter<NameValuePair>.ViewHolder getViewHolder(View baseView) {
		// Finds the row's name text and mark image once per inflated row, so later rows can reuse
		// them.
		CustomFieldOptionListViewHolder holder = new CustomFieldOptionListViewHolder();
		holder.mOptionItemText = (TextView) baseView
				.findViewById(R.id.textview_name_item_priority);
		holder.mOptionItemImage = (ImageView) baseView.findViewById(R.id.textview_select_icon_item_priority);
		return holder;
	}

	@Override
	protected void bindView(View view, ExpansionBaseListAdapter<NameValuePair>.ViewHolder holder,
			NameValuePair item, int position) {
		CustomFieldOptionListViewHolder mHolder = (CustomFieldOptionListViewHolder) holder;

		mHolder.mOptionItemText.setText(item.name);
		// The mark shows only on the row whose position matches the selected index. With an index
		// of -1, every mark is hidden.
		if(getSelectIndex() == position){
			mHolder.mOptionItemImage.setVisibility(View.VISIBLE);
		}else{
			// GONE is set explicitly so that a reused row does not keep the mark from an earlier
			// position.
			mHolder.mOptionItemImage.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Holds the name text and the mark image that bindView updates for each row.
	 */
	private class CustomFieldOptionListViewHolder extends
			ExpansionBaseListAdapter<NameValuePair>.ViewHolder {
		TextView mOptionItemText;
		ImageView mOptionItemImage;
	}

}
