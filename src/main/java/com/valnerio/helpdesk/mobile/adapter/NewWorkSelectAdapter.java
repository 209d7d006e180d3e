/*
 * Shows the fields of a new-ticket form as title/content rows, one per SelectData. Each row's type
 * picks a localized title and decides how the attached data object is cast and turned into display
 * text, with "-" when nothing is set. Workflow handlers are rendered as a chain of engineer names
 * with the first one highlighted. The adapter keeps the caller's list itself, so getAllItems and
 * the rows reflect changes the caller makes to it.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.entity.PriorityData;
import com.valnerio.helpdesk.mobile.entity.SelectData;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.StateData;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.mobile.entity.TicketType;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.mobile.utils.ArrayUtill;
import com.valnerio.helpdesk.mobile.utils.MyBaseUtils;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NewWorkSelectAdapter extends BaseAdapter{
	private List<SelectData> mSelectDatas = new ArrayList<SelectData>();
	private LayoutInflater mInfalter;
	private Context mContext;
	
	/**
	 * Keeps a reference to selectDatas rather than a copy; updatedSelectDataItems later clears and
	 * refills that same list.
	 */
	public NewWorkSelectAdapter(final Context context, final List<SelectData> selectDatas) {
		mContext = context;
		mInfalter = LayoutInflater.from(context);
		mSelectDatas = selectDatas;
	}

	public List<SelectData> getAllItems() {
		return mSelectDatas;
	}
	
	public void updatedSelectDataItems(final List<SelectData> selectDatas) {

		// Copies the input first because it may be the very list this adapter holds, for example
		// the one from getAllItems; clearing that list before addAll would otherwise leave it
		// empty.
		final List<SelectData> items = new ArrayList<SelectData>(selectDatas);
		mSelectDatas.clear();
		mSelectDatas.addAll(items);
		notifyDataSetChanged();
		
	}
	
	public int getCount() {
		return mSelectDatas.size();
	}

	public Object getItem(int position) {
		return mSelectDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		SelectViewHolder selectViewHolder = null;
		if (convertView == null) {
			selectViewHolder = new SelectViewHolder();
			convertView = mInfalter.inflate(R.layout.item_select_new_work, null);
			selectViewHolder.setTextViewTitle((TextView) convertView.findViewById(R.id.textview_title_select_new_work));
			selectViewHolder.setTextViewContent((TextView) convertView.findViewById(R.id.textview_content_select_new_work));
			convertView.setTag(selectViewHolder);
		} else {
			selectViewHolder = (SelectViewHolder) convertView.getTag();
		}
		
		SelectData data = mSelectDatas.get(position);
		
		// Fills the content text as a side effect and returns the title, which is set afterwards.
		String title = setSelectCustomerProperty(selectViewHolder, data);
		selectViewHolder.getTextViewTitle().setText(title);
		return convertView;
	}
	
	private String setSelectCustomerProperty(SelectViewHolder selectViewHolder, SelectData data) {
		// Resets the content to "-" because the view may be recycled from another row; each branch
		// overwrites it only when data is present.
		selectViewHolder.getTextViewContent().setText("-");
		String title = "";
		// A type with no matching case leaves the title empty and the content "-".
		switch (data.getType()) {
		case CUSTOMER:
			title = mContext.getString(R.string.new_work_string_3);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				User user = (User) data.getData();
				String customer = user.getName();
				if (Optional.fromNullable(user.getUserGroup()).isPresent()) {
					// Customer text is the user name, followed by "/" and the group name when a
					// group is set, e.g. "N/G".
					customer = customer + "/" + user.getUserGroup().getName();
				}
				selectViewHolder.getTextViewContent().setText(customer);
			}
			break;
		case HANDLER:
			title = mContext.getString(R.string.new_work_string_4);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				if (data.getData() instanceof Engineer) {
					Engineer engr = (Engineer) data.getData();
					String engineer = engr.getUser().getName();
					if (Optional.fromNullable(engr.getDefaultServiceDesk()).isPresent()) {
						engineer = engineer + "/" + engr.getDefaultServiceDesk().getName();
					}
					selectViewHolder.getTextViewContent().setText(engineer);
				} else if (data.getData() instanceof ServiceDesk) {
					selectViewHolder.getTextViewContent().setText(((ServiceDesk)data.getData()).getName());
				} else if (data.getData() instanceof WorkFlowTemplate) {
					WorkFlowTemplate wft = (WorkFlowTemplate) data.getData();
					// Sorts the template's own node list in place by position, ascending, so the
					// chain below follows node order; the template object itself is changed.
					ArrayUtill.sortList(wft.templateNodes, "position", "ASC");
					
					SpannableStringBuilder ssb  = getWorkflowText(wft);
					selectViewHolder.getTextViewContent().setText(ssb);
				}
			}
			break;
		case COPYTO:
			title = mContext.getString(R.string.new_work_string_5);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				if (data.getData() instanceof User) {
					selectViewHolder.getTextViewContent().setText(((User)data.getData()).getName());
				} else {
					// Anything other than a single User is treated as a list of users joined by
					// "/", e.g. users A, B, C give "A/B/C"; an empty list shows empty text instead
					// of "-".
					ArrayList<User> users = (ArrayList<User>) data.getData();
					StringBuffer names = new StringBuffer();
					
					if (users.size() > 0) {
						names.append(users.get(0).getName());
						
						for (int i = 1; i < users.size(); i++) {
							names.append("/" + users.get(i).getName());
						}
					}
					
					selectViewHolder.getTextViewContent().setText(names.toString());
				}
			}
			break;
		case KIND:
			title = mContext.getString(R.string.new_work_string_7);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				selectViewHolder.getTextViewContent().setText(((TicketType)data.getData()).getName());
			}
			break;
		case PRIORITY:
			title = mContext.getString(R.string.new_work_string_9);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				selectViewHolder.getTextViewContent().setText(((PriorityData)data.getData()).getName());
			}
			break;
		case SERVICEDESK:
			title = mContext.getString(R.string.new_work_string_8);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				ServiceCatalog workServerSelectKindData = (ServiceCatalog) data.getData();
				String serverStr = workServerSelectKindData.getName();
				// Each catalog level that is set adds "/" and its name, up to five levels deep.
				if (Optional.fromNullable(workServerSelectKindData.getChildKindData()).isPresent()) {
					serverStr += "/" + workServerSelectKindData.getChildKindData().getName();
				}
				if (Optional.fromNullable(workServerSelectKindData.getItemData()).isPresent()) {
					serverStr += "/" + workServerSelectKindData.getItemData().getName();
				}
				if (Optional.fromNullable(workServerSelectKindData.getChildItemFour()).isPresent()) {
					serverStr += "/" + workServerSelectKindData.getChildItemFour().getName();
				}
				if (Optional.fromNullable(workServerSelectKindData.getChildItemFive()).isPresent()) {
					serverStr += "/" + workServerSelectKindData.getChildItemFive().getName();
				}
				
				selectViewHolder.getTextViewContent().setText(serverStr);
			}
			break;
		case STATE:
			title = mContext.getString(R.string.new_work_string_6);
			if (Optional.fromNullable(data.getData()).isPresent()) {
				selectViewHolder.getTextViewContent().setText(((StateData)data.getData()).getName());
			}
			break;
		case TAG:
			title  = mContext.getString(R.string.new_work_string_10);
			if (data.getData() != null) {
				// The tag data is turned into a string and parsed as a JSON array of Tags; every
				// name is followed by "/", so tags a and b show "a/b/".
				ArrayList<Tags> tagDatas = MyBaseUtils.getJsonData(data.getData()
						.toString(), new TypeToken<ArrayList<Tags>>() {});
				StringBuffer tags = new StringBuffer();
				for (Tags tagData : tagDatas) {
					tags.append(tagData.getName() + "/");
				}
				selectViewHolder.getTextViewContent().setText(tags.toString());
			}
			break;
		case CUSTOMFIELD:
			// Custom fields take their title from the field definition rather than from a string
			// resource.
			title = data.customField.title;
			if (Optional.fromNullable(data.getData()).isPresent()) {
				if (data.getData() instanceof NameValuePair) {
					selectViewHolder.getTextViewContent().setText(((NameValuePair)data.getData()).name);
				} else {
					selectViewHolder.getTextViewContent().setText( (String) data.getData());
				}
			}
			break;
		}
		return title;
	}

	/**
	 * Builds "first > second > ..." from the engineers' user names in node order, e.g. nodes X, Y,
	 * Z give "X > Y > Z". Needs at least one node.
	 */
	private SpannableStringBuilder getWorkflowText(final WorkFlowTemplate wft) {
		SpannableStringBuilder workflowText = new SpannableStringBuilder();
		ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange));
		
		workflowText.append(wft.templateNodes.get(0).engineer.getUser().getName());
		// The span is set before the other names are appended and is exclusive at both ends, so
		// only the first engineer's name is orange.
		workflowText.setSpan(fcs, 0, workflowText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		for (int i = 1; i < wft.templateNodes.size(); i++) {
			workflowText.append(" > ");
			workflowText.append(wft.templateNodes.get(i).engineer.getUser().getName());
		}
		
		return workflowText;
	}
	
	/**
	 * Holds the two text views found once per inflated row and reused through the view's tag.
	 */
	private class SelectViewHolder {
		TextView textViewTitle;
		TextView textViewContent;
		
		public TextView getTextViewTitle() {
			return textViewTitle;
		}
		public void setTextViewTitle(TextView textViewTitle) {
			this.textViewTitle = textViewTitle;
		}
		public TextView getTextViewContent() {
			return textViewContent;
		}
		public void setTextViewContent(TextView textViewContent) {
			this.textViewContent = textViewContent;
		}
	}
}
