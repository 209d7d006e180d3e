/*
 * Lists user groups with name, member count and creation time, one row per group through the base
 * adapter's holder pattern.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.UserGroup;
import com.google.common.base.Optional;

public class ClientGroupListAdapter extends BaseListAdapter<UserGroup> {
	
	public ClientGroupListAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.listview_item_clientgroup;
	}
	
	@Override
	protected ViewHolder getViewHolder(View v) {
		ItemViewHolder ivh = new ItemViewHolder();
		ivh.mTvName = (TextView) v.findViewById(R.id.tv_cg_name);
		ivh.mTvCount = (TextView) v.findViewById(R.id.tv_cg_count);
		ivh.mTvCreateTime = (TextView) v.findViewById(R.id.tv_cg_createtime);
		return ivh;
	}
	
	@Override
	protected void bindView(ViewHolder viewHolder, UserGroup data, int position) {
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;
		
		ivh.mTvName.setText(data.name);
		// Starts from a zero-count label so a group whose countUser is null still shows a count.
		// The %1$d conversion needs an integral countUser; a value of 5, for example, is placed
		// inside the label as 5.
		String count = "客户 (0人)";
		if (Optional.fromNullable(data.countUser).isPresent()) {
			count = String.format("客户 (%1$d人)", data.countUser);
		}
		ivh.mTvCount.setText(count);
		// createdAt is inserted as it is; a null value is printed as the text null by
		// String.format.
		String createTime = String.format("创建时间: %1$s", data.createdAt);
		ivh.mTvCreateTime.setText(createTime);
	}
	
	private class ItemViewHolder extends ViewHolder {
		TextView mTvName;
		TextView mTvCount;
		TextView mTvCreateTime;
	}
}
