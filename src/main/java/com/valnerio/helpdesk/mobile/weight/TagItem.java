/*
 * Shows one Tags entry as a button inside a LinearLayout, labelled with the tag's name and with a
 * background that reflects its checked flag. Taps on the button are reported to an optional
 * listener together with this item and its tag.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.google.common.base.Optional;

public class TagItem extends LinearLayout implements View.OnClickListener{

	/*标签实体*/
	private Tags mTagData;
	
	/*标签显示实体button*/
	private Button mContentButtonView;
	
	private OnTagItemClickListener mTagItemClickListener;
	
	public TagItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TagItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagItem(Context context, Tags tagData,OnTagItemClickListener tagItemClickListener) {
		super(context);
		this.mTagItemClickListener=tagItemClickListener;
		// init must run before setTagData, which writes to the button that init looks up.
		init();
		setTagData(tagData);
	}
	
	private void init(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_tag, null);
		mContentButtonView = (Button) view.findViewById(R.id.textview_item_tag);
		addView(view);
	}
	
	public Tags getTagData() {
		return mTagData;
	}
	
	public void setTagData(Tags tagData) {
		this.mTagData = tagData;
		// tagData must be non-null. Items built from XML have no tag until this is called.
		mContentButtonView.setText(tagData.getName());
		mContentButtonView.setOnClickListener(this);
		setChecked(tagData.isChecked());//设置该Tag的选中状态
	}
	
	public static interface OnTagItemClickListener {
		public void OnTagItemClick(View view, Tags t);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_item_tag:
			if (Optional.fromNullable(mTagItemClickListener).isPresent()) {
				// The listener receives this whole item rather than the button that was tapped.
				mTagItemClickListener.OnTagItemClick(this, this.mTagData);
			}
			break;
		}

	}
	
	/**
	 * 设置选中状态
	 * @param b
	 */
	public void setChecked(boolean b) {
		// Only the background changes; the tag's own checked flag is not updated here.
		if (b) {
			mContentButtonView.setBackgroundResource(R.drawable.tag_checked_bg);
		} else
			mContentButtonView.setBackgroundResource(R.drawable.tag_bg);

	}
}
