/*
 * Shows a two-column list pairing each label string with the value string at the same position.
 * The row count follows the value list, so the label list needs at least as many entries as there
 * are values. A single flag makes every row enabled or disabled at once.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class MineInformationAdapter extends BaseAdapter {
	private List<String> mMineInformaions = new ArrayList<String>();
	private List<String> mMineInformaionValues = new ArrayList<String>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private boolean isItemEnabled = true;

	/**
	 * informaions is copied and must not be null; values is copied only when non-empty, otherwise
	 * the list starts with no rows until setMineInfomationUserData supplies values.
	 */
	public MineInformationAdapter(final Context context, final List<String> informaions, final List<String> values) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mMineInformaions.addAll(informaions);
		
		if (Optional.fromNullable(values).isPresent() && values.size() > 0) {
			mMineInformaionValues.clear();
			mMineInformaionValues.addAll(values);
		}
	}
	
	/**
	 * A null or empty list leaves the previous values in place; nothing here calls
	 * notifyDataSetChanged, so callers must refresh the list themselves.
	 */
	public void setMineInfomationUserData(final List<String> values) {
		
		if (Optional.fromNullable(values).isPresent() && values.size() > 0) {
			mMineInformaionValues.clear();
			mMineInformaionValues.addAll(values);
		}
	}
	
	public String getMineInformaionValue(int position) {
		return mMineInformaionValues.get(position);
	}
	
	@Override
	public int getCount() {
		return mMineInformaionValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mMineInformaionValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineInformationViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MineInformationViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_mine_information_adapter, null, false);
			viewHolder.mineLeftNmae = (TextView) convertView.findViewById(R.id.mine_left_name);
			viewHolder.mineRightValue = (TextView) convertView.findViewById(R.id.mine_right_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MineInformationViewHolder) convertView.getTag();
		}
		
		viewHolder.mineLeftNmae.setText(mMineInformaions.get(position));
		
		if (mMineInformaionValues.size() > position) {
			viewHolder.mineRightValue.setText(mMineInformaionValues.get(position));
		}
		return convertView;
	}

	
	/**
	 * Both overrides return the same flag for every row, so setListViewItemEnabled switches click
	 * handling for the whole list; it does not notify either, so the change shows when the list
	 * next queries these methods.
	 */
	@Override
    public boolean areAllItemsEnabled() {
        return isItemEnabled;
    }
 
    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled;
    }
     
    public boolean getListViewItemEnabled() {
    	return isItemEnabled;
    }
    
    public void setListViewItemEnabled(final boolean enabled) {
		this.isItemEnabled = enabled;
	}
	
	private class MineInformationViewHolder {
		private TextView mineLeftNmae;
		private TextView mineRightValue;
	}
}
