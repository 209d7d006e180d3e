package com.valnerio.helpdesk.client.adapter;

import android.content.Context;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.ClientProperty;
import com.valnerio.helpdesk.widget.ItemTextView;

/**
 * 用户属性Adapter
 */
public class ClientPropertiesAdapter extends BaseListAdapter<ClientProperty> {
	public ClientPropertiesAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_client_properties;
	}

	@Override
	protected AbstractViewHolder getViewHolder(View view) {
		ItemViewHolder viewHolder = new ItemViewHolder();
		// The root view is kept so the whole row, not only the text widget, can take the enable or
		// disable colour.
		viewHolder.mThisView = view;
		viewHolder.mItvContent = (ItemTextView) view.findViewById(R.id.itv_client_item_view);
		return viewHolder;
	}

	@Override
	protected void bindView(AbstractViewHolder viewHolder, ClientProperty clientProperty, int position) {
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;
		// 0 means read-only; every other value takes the enable colour.
		if (clientProperty.editable == 0) {
			ivh.mThisView.setBackgroundResource(R.color.disable);
		} else {
			ivh.mThisView.setBackgroundResource(R.color.enable);
		}
		// A null customField leaves the text widget untouched, so only the background is set for
		// that row.
		if (clientProperty.customField != null) {
			// setEdit(false) keeps the value display-only inside this list.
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
