/*
 * Shows service-desk tickets as event-list rows with requester, time, status, priority, subject
 * and an assignee footer. The adapter owns its own ticket list: the constructor copies a non-empty
 * input, setTicketDatas replaces the contents and setTicketMoreDatas appends to them, each setter
 * then refreshing the list. getView creates or reuses a row through a holder tag and passes the
 * ticket to bindView, which fills it.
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
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceEventListAdapter extends BaseAdapter{

    private List<Ticket> mTicketDatas =new ArrayList<Ticket>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * A null or empty input leaves the list empty; otherwise the items are copied, so later
     * changes to the caller's list are not seen.
     */
    public CustomerServiceEventListAdapter(Context context,List<Ticket> ticketDatas){
        mContext=context;
        mLayoutInflater=LayoutInflater.from(mContext);

        if(Optional.fromNullable(ticketDatas).isPresent()
                &&ticketDatas.size()>0)
        {
            mTicketDatas.clear();
            mTicketDatas.addAll(ticketDatas);
        }
    }

    /**
     * Clears and refills the list from ticketDatas, which must be non-null.
     */
    public void setTicketDatas(List<Ticket> ticketDatas)
    {
        mTicketDatas.clear();
        mTicketDatas.addAll(ticketDatas);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows without de-duplication, so a ticket passed twice appears
     * twice.
     */
    public void setTicketMoreDatas(List<Ticket> viewTicketDatas)
    {
        mTicketDatas.addAll(viewTicketDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTicketDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mTicketDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取所有工单数据
     */
    public List<Ticket> getAllItem(){
        // Returns the internal list itself; changes made through it show only after a refresh is
        // triggered.
        return mTicketDatas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventListViewHolder viewHolder;

        if(convertView==null){
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // parameters without adding the row to it.
            convertView=mLayoutInflater.inflate(R.layout.item_event_list, parent, false);
            viewHolder=getViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(EventListViewHolder) convertView.getTag();
        }
        Ticket ticket= mTicketDatas.get(position);
        bindView(convertView,viewHolder,ticket,position);
        return convertView;
    }

    private EventListViewHolder getViewHolder(View convertView) {
        EventListViewHolder eventListViewHolder=new EventListViewHolder();
        eventListViewHolder.textViewHeader=(TextView) convertView.findViewById(R.id.textview_header_item_event_list);
        eventListViewHolder.textViewState=(TextView) convertView.findViewById(R.id.textview_state_item_event_list);
        eventListViewHolder.textViewSLA=(TextView) convertView.findViewById(R.id.textview_sla_item_event_list);
        eventListViewHolder.textViewContent=(TextView) convertView.findViewById(R.id.textview_content_item_event_list);
        eventListViewHolder.textViewFooter=(TextView) convertView.findViewById(R.id.textview_footer_item_event_list);
        eventListViewHolder.textViewTheme=(TextView) convertView.findViewById(R.id.textview_theme_item_event_list);
        return eventListViewHolder;
    }

    private void bindView(View convertView, EventListViewHolder holder, Ticket ticket, int position) {

        EventListViewHolder eventListViewHolder=holder;

        // Creation time is reformatted to "yyyy-MM-dd HH:mm"; a missing requester leaves an empty
        // name in the header.
        String createAt= DateUtils.dateStringToString(ticket.getCreatedAt(), "yyyy-MM-dd HH:mm");
        String requesterName="";
        if(Optional.fromNullable(ticket.getRequester()).isPresent()){
            requesterName=ticket.getRequester().getName();
        }
        String itemHeader=String.format(mContext.getString(R.string.event_item_header),requesterName,createAt);
        eventListViewHolder.textViewHeader.setText(itemHeader);

        eventListViewHolder.textViewState.setText(ValidateUtility.verifyVorkOrderStatus(ticket.getStatus()));
        eventListViewHolder.textViewSLA.setText(ticket.getPriority());
        eventListViewHolder.textViewTheme.setText(ticket.getSubject());
        // The content line is hidden for every row, so the subject appears only in the theme line.
        eventListViewHolder.textViewContent.setVisibility(View.GONE);

        String deskName="";
        if(Optional.fromNullable(ticket.getServiceDesk()).isPresent()){
            deskName=ticket.getServiceDesk().getName();
            // getTicketDealingTitle maps the desk name to a string resource id; a positive id
            // replaces the name with that string, otherwise the raw name stays.
            int id=ValidateUtility.getTicketDealingTitle(deskName);
            if (id > 0) {
                deskName=mContext.getResources().getString(id);
            }
        }
        String engineerName="";
        if(Optional.fromNullable(ticket.getEngineer()).isPresent()){
            // When an engineer is present it must have a user; an absent engineer leaves the name
            // empty.
            engineerName=ticket.getEngineer().getUser().getName();
        }

        String assignTo="";
        // The assignee joins both names with a backslash, uses whichever is non-empty, or stays
        // empty. Example: engineer "Ana" and desk "IT" give "Ana\IT"; desk "IT" alone gives "IT".
        if(!"".equals(engineerName) && !"".equals(deskName)) {
            assignTo = String.format("%1$s\\%2$s", engineerName, deskName);
        }else if("".equals(engineerName) && !"".equals(deskName)){
            assignTo = deskName;
        }else if(!"".equals(engineerName) && "".equals(deskName)){
            assignTo = engineerName;
        }

        String itemFooter=String.format(mContext.getString(R.string.event_item_footer),ticket.getNo(),assignTo);
        eventListViewHolder.textViewFooter.setText(itemFooter);
    }


    private class EventListViewHolder {
        TextView textViewHeader;
        TextView textViewState;
        TextView textViewSLA;
        TextView textViewContent;
        TextView textViewFooter;
        TextView textViewTheme;
    }


}
