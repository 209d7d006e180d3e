/*
 * Shows each ClientGroupProperty as one list row. getLayout names the row layout, and
 * getViewHolder caches the row root and its ItemTextView. bindView shades the row by editability
 * and fills in the property's custom field for display only.
 */
package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ClientGroupProperty;
import com.valnerio.helpdesk.widget.ItemTextView;

public class ClientGroupPropertiesAdapter extends BaseListAdapter<ClientGroupProperty> {
	public ClientGroupPropertiesAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_clientgroup_properties;
	}

	@Override
	protected AbstractViewHolder getViewHolder(View view) {
		ItemViewHolder viewHolder = new ItemViewHolder();
		// The root view is kept so bindView can recolour the whole row, not just the text widget.
		viewHolder.mThisView = view;
		viewHolder.mItvContent = (ItemTextView) view.findViewById(R.id.itv_client_group_item_view);
		return viewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder viewHolder, ClientGroupProperty clientProperty, int position) {
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;
		// Only an editable value of 0 gets the disable colour; any other value, negative ones
		// included, is treated as editable.
		if (clientProperty.editable == 0) {
			ivh.mThisView.setBackgroundResource(R.color.disable);
		} else {
			ivh.mThisView.setBackgroundResource(R.color.enable);
		}
		// Title, hint and value all come from customField, so a row whose customField is null gets
		// only its background colour.
		if (clientProperty.customField != null) {
			ivh.mItvContent.setEdit(false);
			ivh.mItvContent.setItemTitle(clientProperty.customField.title, clientProperty.customField.required);
			ivh.mItvContent.setHint(clientProperty.customField.notes);
			ivh.mItvContent.setText(clientProperty.customField.value);
		}
	}

	public class ItemViewHolder extends AbstractViewHolder {
		public ItemTextView mItvContent;

		private View mThisView;
	}
}
