/*
 * Adapts a list of raw Objects for a spinner and shows the name of each ServiceCatalog or
 * UserGroup item. The public constructor passes its list to a private one so that ArrayAdapter and
 * mSpinnerData share one backing list. setSpinnerListAdaperData refills that shared list in place,
 * so the count seen by the parent stays in step, and then notifies. getView and getDropDownView
 * inflate or reuse the same row layout and choose the label by the item's runtime type.
 */
package com.valnerio.helpdesk.mobile.ui.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;
import com.valnerio.helpdesk.mobile.entity.UserGroup;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表 适配器
 * 
 */
public class SpinnerListAdaper extends ArrayAdapter<Object> {

	/**
	 * Replaced by the constructor's list, so this initial list is never the one in use.
	 */
	private List<Object> mSpinnerData = new ArrayList<Object>();// 数据bean

	private LayoutInflater mLayoutInflater; // 布局填充器

	private Context mContext; // 上下文

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param textViewResourceId
	 *            布局资源
	 * @param objects
	 *            下拉列表数据
	 */
	public SpinnerListAdaper(Context context, int textViewResourceId,
			Object objects) {
		// objects must be a List or null; any other type fails this cast. The parent ArrayAdapter
		// and mSpinnerData always hold the same list instance.
		this(context, textViewResourceId, objects != null ? (List<Object>) objects : new ArrayList<Object>());
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		// If objects is null, mSpinnerData is a new empty list shared with the parent.
		if (Optional.fromNullable(objects).isPresent()) {
			this.mSpinnerData = (List<Object>) objects;
		}
	}

	/**
	 * ArrayAdapter keeps this list as its backing store, so its size is what getCount reports to
	 * the spinner.
	 */
	private SpinnerListAdaper(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
		this.mSpinnerData = objects;
	}

	/**
	 * 设置适配器数据
	 * 
	 * @param spinnerData
	 *            对象
	 */
	public void setSpinnerListAdaperData(Object spinnerData) {
		// Null is ignored and the current items stay in place.
		if (Optional.fromNullable(spinnerData).isPresent()) {
			// The list is cleared and refilled rather than replaced, because swapping the
			// mSpinnerData reference would leave ArrayAdapter counting the old list.
			mSpinnerData.clear();
			// spinnerData must be a List other than the one this adapter already holds, since
			// clear() would empty it before addAll copies from it.
			mSpinnerData.addAll((List<Object>) spinnerData);
			this.notifyDataSetChanged();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpinnerDropViewHolder dropViewHolder = null;
		if (convertView == null) {
			// attachToRoot is false because the spinner adds the returned row itself.
			convertView = mLayoutInflater.inflate(R.layout.item_down_spinner_custom, parent, false);
			dropViewHolder = new SpinnerDropViewHolder();
			dropViewHolder.textViewName = (TextView) convertView.findViewById(R.id.textview_name_item_drop_spinner_custom);
			convertView.setTag(dropViewHolder);
		} else {
			dropViewHolder = (SpinnerDropViewHolder) convertView.getTag();
		}
		
		// position ranges over the shared list, which is the same list the parent counts.
		Object objectData = mSpinnerData.get(position);
		// Items of any other type leave the TextView unchanged, so a recycled row keeps its
		// earlier text.
		if (objectData instanceof ServiceCatalog) { // 判断数据是属于哪个entity
			dropViewHolder.textViewName.setText(((ServiceCatalog) objectData).getName());
		} else if (objectData instanceof UserGroup) {
			dropViewHolder.textViewName.setText(((UserGroup) objectData).getName());
		}
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ArrayAdapter#getDropDownView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		// Builds the rows of the open drop-down list with the same layout and labels as getView.
		SpinnerDropViewHolder dropViewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_down_spinner_custom, parent, false);
			dropViewHolder = new SpinnerDropViewHolder();
			dropViewHolder.textViewName = (TextView) convertView.findViewById(R.id.textview_name_item_drop_spinner_custom);
			convertView.setTag(dropViewHolder);
		} else {
			dropViewHolder = (SpinnerDropViewHolder) convertView.getTag();
		}
		
		Object objectData = mSpinnerData.get(position);
		if (objectData instanceof ServiceCatalog) { // 判断数据是属于哪个entity
			dropViewHolder.textViewName.setText(((ServiceCatalog) objectData).getName());
		} else if (objectData instanceof UserGroup) {
			dropViewHolder.textViewName.setText(((UserGroup) objectData).getName());
		}
		return convertView;
	}

	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	private class SpinnerDropViewHolder {
		TextView textViewName;
	}
}
