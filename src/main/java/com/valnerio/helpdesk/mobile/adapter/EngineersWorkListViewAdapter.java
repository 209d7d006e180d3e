/*
 * Backs a list of ticket categories in which each row shows a coloured legend, a title and a
 * count, all taken from a private list of ViewTicket rows. The constructor and setViewTicketDatas
 * replace the rows, setsetViewTicketMoreDatas appends to them, and getView binds one row by
 * position. A recycled row keeps its three text views in a tagged holder, so only the first
 * inflation looks them up. The setters do not notify the list, so callers must refresh it
 * themselves.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class EngineersWorkListViewAdapter extends BaseAdapter {

    private List<ViewTicket> mViewTicketDatas = new ArrayList<ViewTicket>();
    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public EngineersWorkListViewAdapter(Context context, List<ViewTicket> viewTicketDatas) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // A null or empty list is skipped, which leaves zero rows.
        if (Optional.fromNullable(viewTicketDatas).isPresent() && viewTicketDatas.size() > 0) {
            this.mViewTicketDatas.clear();
            this.mViewTicketDatas.addAll(viewTicketDatas);
        }
    }

    /**
     * Clears before copying, so a null argument empties the adapter and then throws
     * NullPointerException.
     */
    public void setViewTicketDatas(List<ViewTicket> viewTicketDatas) {
        this.mViewTicketDatas.clear();
        this.mViewTicketDatas.addAll(viewTicketDatas);
    }

    /**
     * Appends after the existing rows, so positions already shown keep their items; a duplicate
     * entry is shown twice.
     */
    public void setsetViewTicketMoreDatas(List<ViewTicket> viewTicketDatas) {
        this.mViewTicketDatas.addAll(viewTicketDatas);
    }


    @Override
    public int getCount() {
        return mViewTicketDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mViewTicketDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EngineersWorkViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new EngineersWorkViewHolder();
            // The same layout as the grid adapter is inflated here, and this adapter also reads a
            // legend view from it.
            convertView = mLayoutInflater.inflate(R.layout.list_item_event_group, null, false);
            viewHolder.ticketViewLegend = (TextView) convertView.findViewById(R.id.ticket_view_legend);
            viewHolder.ticketViewTitle = (TextView) convertView.findViewById(R.id.ticket_view_title);
            viewHolder.ticketViewQuantity = (TextView) convertView.findViewById(R.id.ticket_view_quantity);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EngineersWorkViewHolder) convertView.getTag();
        }
        // The legend colour is derived from the same title that picks the row text, so one title
        // always gives the same colour and label.
        int color = ValidateUtility.getTicketLegendColor(mContext, mViewTicketDatas.get(position).getTitle());
        viewHolder.ticketViewLegend.setBackgroundColor(color);
        int titleID = ValidateUtility.getTicketViewTitle(mViewTicketDatas.get(position).getTitle());
        // A zero id falls back to the raw title; any non-zero id is resolved through the context's
        // string resources.
        viewHolder.ticketViewTitle.setText((titleID == 0) ? mViewTicketDatas.get(position).getTitle().toString() : mContext.getString(titleID));
        viewHolder.ticketViewQuantity.setText(String.valueOf(mViewTicketDatas.get(position).getCount()));
        return convertView;
    }

    private class EngineersWorkViewHolder {
        TextView ticketViewLegend;
        TextView ticketViewTitle;
        TextView ticketViewQuantity;
    }
}
