/*
 * Adapter for a list of history entries, each shown as text with a delete button, that reports
 * taps back by position. It keeps its own copy of the entries and inflates rows with a view holder
 * cached in each row's tag. Item taps and delete taps are forwarded to the listeners set through
 * setOnItemClickListener and setOnDelBtnClickListener. Removing an entry or replacing the list
 * refreshes the view.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.google.common.base.Optional;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录Adapter
 */
public class LoginSelectListAdapter extends BaseAdapter{
	
	/**
	 * Entries are held as Object, and each row shows its entry through String.valueOf.
	 */
	private List<Object> mContents = new ArrayList<Object>();	//内容集合
	private Context mContext;

	public LoginSelectListAdapter(Context context, List<?> contents) {
		this.mContext = context;
		
		// Entries are copied into the adapter's own list, so later changes to the caller's list
		// are not seen. A null or empty list leaves this one empty.
		if(Optional.fromNullable(contents).isPresent() && contents.size() > 0) {
			mContents.addAll(contents);
		}
	}
	
	//删除某个子条目内容
	public void remove(int position){
		// ArrayList removal shifts later entries down one place. The refresh then rebinds the
		// rows, so their callbacks carry the new positions.
		mContents.remove(position);
		notifyDataSetChanged();
	}
	
	public void addList(List<?> contents) {
		// The old entries are cleared only when the new list has entries, so passing an empty list
		// keeps the current entries.
		if(Optional.fromNullable(contents).isPresent() && contents.size() > 0) {
			mContents.clear();
		}
		mContents.addAll(contents);
		notifyDataSetChanged();
	}
	
	//获取子条目的总数
	@Override
	public int getCount() {
		return mContents.size();
	}
	//获取子条目的内容
	@Override
	public Object getItem(int position) {
		return mContents.get(position);
	}
	//获取子条目的id
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes when an earlier entry is
		// removed.
		return position;
	}
	//获取每个子条目的view
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh ;
		// A new row is inflated and its views looked up only when there is no row to reuse; the
		// holder is then stored in the tag for later reuse.
		if(convertView == null){
			vh = new ViewHolder();
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.include_provider_domain_history_item, null);
			vh.mItem = (LinearLayout) convertView.findViewById(R.id.ll_history_item);
			vh.mContent = (TextView) convertView.findViewById(R.id.tv_history_content);
			vh.mDelete = (ImageButton) convertView.findViewById(R.id.ib_history_del);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		//设置子条目内容
		vh.mContent.setText(String.valueOf(mContents.get(position)));
		//设置子条目点击事件监听
		vh.mItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Listeners are replaced on every bind because a recycled row may now show a
				// different position. The tracing calls bracket the forwarded callback.
				NBSEventTraceEngine.onClickEventEnter(view, this);
				//通知子条目点击事件
				mOnItemClickListener.onItemClicked(position);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		//设置删除按钮的点击事件
		vh.mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				// Reports only the position; removing the entry is left to the listener, for
				// example by calling remove.
				mOnDelBtnClickListener.onDelBtnClicked(position);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		return convertView;
	}
	
	//定义历史记录内容监听器
	public interface OnItemClickListener{
		void onItemClicked(int position);
	}
	private OnItemClickListener mOnItemClickListener;
	//给listView的子条目设置监听器
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.mOnItemClickListener = onItemClickListener;
	}
	
	//定义删除按钮监听器
	public interface OnDelBtnClickListener{
		void onDelBtnClicked(int position);
	}
	private OnDelBtnClickListener mOnDelBtnClickListener;
	//给删除按钮设置监听器
	public void setOnDelBtnClickListener(OnDelBtnClickListener onDeleteBtnClickListener){
		mOnDelBtnClickListener = onDeleteBtnClickListener;
	}
	
	//声明当前需要用到的控件
	private static class ViewHolder{
		TextView mContent;
		ImageButton mDelete;
		LinearLayout mItem;
	}
}
