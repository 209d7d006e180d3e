/*
 * Binds a list of tickets to event-list rows showing a header, a theme line, a content line and a
 * footer. The adapter keeps the caller's list itself rather than a copy, and getView reuses rows
 * through a holder stored in each row's tag.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工单活动列表适配器类
 */

public class CustomerEventListAdapter extends BaseAdapter {

    private List<Ticket> mEventItems = new ArrayList<Ticket>();
    private LayoutInflater mInfalter;
    private Context mContext;

    /**
     * The list is kept by reference, so getCount and getView see whatever the caller later puts in
     * it.
     */
    public CustomerEventListAdapter(Context context, List<Ticket> eventItems ){
        this.mContext = context;
        this.mEventItems = eventItems;
        this.mInfalter = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return mEventItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mEventItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an id does not stay with a ticket when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomerEventListViewHolder eventListViewHolder;

        // A row's first use inflates the layout and caches its text views in a holder tag;
        // recycled rows reuse that holder without further lookups.
        if(convertView==null){
            eventListViewHolder=new CustomerEventListViewHolder();
            convertView=mInfalter.inflate(R.layout.item_event_list, null);
            eventListViewHolder.textViewHeader=(TextView) convertView.findViewById(R.id.textview_header_item_event_list);
            eventListViewHolder.textViewState=(TextView) convertView.findViewById(R.id.textview_state_item_event_list);
            eventListViewHolder.textViewSLA=(TextView) convertView.findViewById(R.id.textview_sla_item_event_list);
            eventListViewHolder.textViewContent=(TextView) convertView.findViewById(R.id.textview_content_item_event_list);
            eventListViewHolder.textViewFooter=(TextView) convertView.findViewById(R.id.textview_footer_item_event_list);
            eventListViewHolder.textViewTheme=(TextView) convertView.findViewById(R.id.textview_theme_item_event_list);
            convertView.setTag(eventListViewHolder);
        }else{
            eventListViewHolder=(CustomerEventListViewHolder) convertView.getTag();
        }

        Ticket eventItem=mEventItems.get(position);
        // The header pattern receives the requester's name and the creation date parsed and
        // formatted with "yyyy-MM-dd". Every ticket here must have a requester.
        Date createdAt=DateUtils.stringtoDate(eventItem.getCreatedAt(),"yyyy-MM-dd");
        Object[] itemHeader={eventItem.getRequester().getName(),
                createdAt==null ? null : DateUtils.dateToString(createdAt,"yyyy-MM-dd")};
        eventListViewHolder.textViewHeader.setText(String.format(mContext.getString(R.string.event_item_header), itemHeader));

        eventListViewHolder.textViewTheme.setText(eventItem.getSubject());
        // Theme and content lines both show the ticket subject.
        eventListViewHolder.textViewContent.setText(eventItem.getSubject());

        // The footer pattern receives the ticket number and the engineer's user name, so every
        // ticket here must also have an engineer with a user.
        Object[] itemFooter={eventItem.getNo(),eventItem.getEngineer().getUser().getName()};
        eventListViewHolder.textViewFooter.setText(String.format(mContext.getString(R.string.event_item_footer), itemFooter));

        return convertView;

    }

    /**
     * Holds the text views found for one row; only the row's first binding fills it.
     */
    private class CustomerEventListViewHolder {
        TextView textViewHeader;
        TextView textViewState;
        TextView textViewSLA;
        TextView textViewContent;
        TextView textViewFooter;
        TextView textViewTheme;

    }

}
