/*
 * Adapts a list of engineers to item_custom_service rows for the select-list base class.
 * getViewHolder looks up a row's views once into a CustomServiceViewHolder, and bindView fills in
 * the name for each engineer. It reports false from initSelected.
 */
package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.google.common.base.Optional;

import java.util.List;

public class CustomServiceSelectAdapter extends MyBaseSelectListAdapter<Engineer> {

	public CustomServiceSelectAdapter(Context context,
			List<Engineer> mDatas) {
		super(context, mDatas);
	}

	@Override
	protected void setLayoutParams(View convertView) {

	}

	@Override
	protected int getLayout() {
		return R.layout.item_custom_service;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		// Called with an already inflated row; the two views are found here so bindView does not
		// search for them again.
		CustomServiceViewHolder customServiceViewHolder = new CustomServiceViewHolder();
		customServiceViewHolder.setTextViewName( (TextView)convertView.findViewById(R.id.textview_name_item_custom_service));
		customServiceViewHolder.setImageViewSelected( (ImageView)convertView.findViewById(R.id.imageview_icon_selected_item_custom_service));
		return customServiceViewHolder;
	}

	@Override
	protected void bindView(View convertView, ViewHolder holder,
			Engineer data, int position) {
		CustomServiceViewHolder customServiceViewHolder = (CustomServiceViewHolder)holder;
		// The nickname is the fallback; when the engineer has a user attached, that user's name is
		// shown instead.
		String name = data.getNickname();
		if(Optional.fromNullable(data.getUser()).isPresent())
			name = data.getUser().getName();
		customServiceViewHolder.getTextViewName().setText(name);
	}


	@Override
	protected boolean initSelected() {
		return false;
	}

	/**
	 * Holds the name and selection-icon views of one row. bindView only sets the name and leaves
	 * the icon untouched.
	 */
	class CustomServiceViewHolder extends ViewHolder
	{
		 TextView textViewName;
		 ImageView imageViewSelected;
		public TextView getTextViewName() {
			return textViewName;
		}
		public void setTextViewName(TextView textViewName) {
			this.textViewName = textViewName;
		}
		public ImageView getImageViewSelected() {
			return imageViewSelected;
		}
		public void setImageViewSelected(ImageView imageViewSelected) {
			this.imageViewSelected = imageViewSelected;
		}
		 
	}
}
