/*
 * Base ListView adapter that owns the row data in one list and recycles row views. getView
 * inflates getLayout() only for new rows, stores the subclass's ViewHolder in the view tag, and
 * calls bindView for every position. The mutating methods each call notifyDataSetChanged; getList
 * hands out the live list, so callers that edit it directly must notify themselves.
 */
package com.valnerio.helpdesk.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: BaseListAdapter
 * @description: 其他版本列表适配器的基类：子类给出行布局、ViewHolder 和绑定，数据由这里保存
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	private final List<T> mList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.mContext = context;
	}

	protected abstract int getLayout();

	protected abstract ViewHolder getViewHolder(View v);

	protected abstract void bindView(ViewHolder viewHolder, T data, int position);

	/**
	 * 用新数据替换全部数据
	 */
	public void addList(List<T> list) {
		// Clearing first means a null argument simply empties the adapter.
		mList.clear();
		appendList(list);
	}

	public void appendList(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		// This notifies even when nothing was added, so a null list still redraws.
		notifyDataSetChanged();
	}

	public void appendData(T data) {
		mList.add(data);
		notifyDataSetChanged();
	}

	public void removeAll() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		// An out-of-range position makes List.remove throw IndexOutOfBoundsException.
		mList.remove(position);
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayout(), parent, false);
			viewHolder = getViewHolder(convertView);
			// Keeping the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindView(viewHolder, getItem(position), position);
		return convertView;
	}

	/**
	 * 一行里查找到的控件，子类继承后加上自己的字段
	 */
	public static class ViewHolder {
	}
}
