/*
 * Backs a grid of ticket categories with a private list of ViewTicket rows, and draws each row as
 * a title plus its count. The constructor and setViewTicketDatas replace that list, and
 * setsetViewTicketMoreDatas appends to it. getView reads the list by position and reuses the
 * holder tagged on a recycled cell, so it does not look up its two text views again. Neither
 * setter notifies the grid, so callers call notifyDataSetChanged afterwards.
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

public class EngineersWorkGridViewAdapter extends BaseAdapter {
    /**
     * Rows are copied in with addAll, so later changes to the caller's list do not reach this
     * adapter.
     */
    private List<ViewTicket> mViewTicketDatas = new ArrayList<ViewTicket>();
    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public EngineersWorkGridViewAdapter(Context context, List<ViewTicket> viewTicketDatas) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        // A null or empty list leaves the adapter with zero rows instead of failing.
        if (Optional.fromNullable(viewTicketDatas).isPresent() && viewTicketDatas.size() > 0) {
            this.mViewTicketDatas.clear();
            this.mViewTicketDatas.addAll(viewTicketDatas);
        }
    }

    /**
     * Passing null throws NullPointerException from addAll, and by then the old rows have already
     * been cleared.
     */
    public void setViewTicketDatas(List<ViewTicket> viewTicketDatas) {
        this.mViewTicketDatas.clear();
        this.mViewTicketDatas.addAll(viewTicketDatas);
    }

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
        // Ids are plain positions, so an item's id changes whenever rows are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EngineersWorkViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new EngineersWorkViewHolder();
            // The cell is inflated without a parent, and its holder is stored as the tag so a
            // recycled cell skips findViewById.
            convertView = mLayoutInflater.inflate(R.layout.list_item_event_group, null, false);

            viewHolder.ticketViewTitle = (TextView) convertView.findViewById(R.id.ticket_view_title);
            viewHolder.ticketViewQuantity = (TextView) convertView.findViewById(R.id.ticket_view_quantity);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EngineersWorkViewHolder) convertView.getTag();
        }

        // When the lookup returns 0, the raw title text is shown; any other value is read as a
        // string resource id and shown as that string.
        int titleID = ValidateUtility.getTicketViewTitle(mViewTicketDatas.get(position).getTitle());
        viewHolder.ticketViewTitle.setText(titleID == 0 ? mViewTicketDatas.get(position).getTitle().toString() : mContext.getString(titleID));
        viewHolder.ticketViewQuantity.setText(String.valueOf(mViewTicketDatas.get(position).getCount()));
        return convertView;
    }

    private class EngineersWorkViewHolder {
        TextView ticketViewTitle;
        TextView ticketViewQuantity;
    }
}
