/*
 * Builds one centred TextView per grid cell that shows a FaceText's text at 26sp. Recycled cells
 * are reused by resetting only their text.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.FaceText;

import java.util.List;

/**
 * 类名: EmoteAdapter
 * @description: 表情格子的适配器。表情是 Unicode 表情字符（FaceText.text），每格一个居中的大字。
 */
public class EmoteAdapter extends BaseListAdapter<FaceText> {

	public EmoteAdapter(Context context, List<FaceText> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		TextView faceView = (TextView) convertView;
		// A new cell gets its style once; a recycled convertView already has it, so only the text
		// below changes.
		if (faceView == null) {
			faceView = new TextView(mContext);
			faceView.setGravity(Gravity.CENTER);
			faceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			// The padding is 6dp converted to pixels for the screen density and truncated, e.g. 12
			// pixels at density 2.0.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
					mContext.getResources().getDisplayMetrics());
			faceView.setPadding(padding, padding, padding, padding);
			// AbsListView params fit the cell to its list or grid: full width, with the height
			// fitting the text.
			faceView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		faceView.setText(list.get(position).text);
		return faceView;
	}
}
