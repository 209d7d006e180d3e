/*
 * Shows each WorkflowTemplate as a single name row from the listview_item_workflow_list layout.
 * BaseListAdapter calls getViewHolder once per inflated row to cache the label, and then calls
 * bindView per item to set the template's name.
 */
package com.valnerio.helpdesk.ticket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.WorkflowTemplate;

public class TicketWorkflowListAdapter extends BaseListAdapter<WorkflowTemplate> {
	
	public TicketWorkflowListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_workflow_list;
	}

	@Override
	protected BaseListAdapter<WorkflowTemplate>.AbstractViewHolder getViewHolder(View convertView) {
		ItemViewHolder ivh = new ItemViewHolder();
		ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_wf_name);
		return ivh;
	}

	@Override
	protected void bindView(BaseListAdapter<WorkflowTemplate>.AbstractViewHolder viewHolder, WorkflowTemplate workflowTemplate, int position) {
		
		// The cast relies on this adapter's getViewHolder, which only creates ItemViewHolder.
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;
		// The name is shown as stored, with no conversion, unlike the service desk adapter.
		ivh.mTvName.setText(workflowTemplate.name);
	}
	
	private class ItemViewHolder extends BaseListAdapter<WorkflowTemplate>.AbstractViewHolder {
		TextView mTvName;
	}
}
