/*
 * Supplies the row layout, a holder caching the title and content text views, and a binding step
 * that copies each QuickReply's title and content into them for the shared list adapter base
 * class.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.QuickReply;

/**
 * 快速回复列表适配器
 * 
 */
public class QuickReplyListAdapter extends BaseListAdapter<QuickReply> {

	public QuickReplyListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_quick_reply;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		ItemViewHolder ivh = new ItemViewHolder();

		// 获取列表项显示控件
		ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_qr_title);
		ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_qr_content);

		return ivh;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, QuickReply quickReply, int position) {
		// The cast holds because getViewHolder in this class only ever creates ItemViewHolder
		// instances.
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;
		
		// 填充列表项显示内容
		ivh.mTvTitle.setText(quickReply.title);
		ivh.mTvContent.setText(quickReply.content);
	}

	private class ItemViewHolder extends ViewHolder {
		TextView mTvTitle;
		TextView mTvContent;
	}

}
