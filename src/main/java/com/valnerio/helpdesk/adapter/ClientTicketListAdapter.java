/*
 * Binds ticket list rows: a one-letter status badge, the subject, a last-updated line, the
 * priority, and the handling desk and engineer. getViewHolder looks up the five text views once
 * per inflated row. bindView fills them for each ticket, taking colours from the BaseActivity
 * passed as context. Every text view except the badge is written on each bind, so recycled rows
 * carry no old text there.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.utility.ValueTransform;
import com.google.common.base.Optional;

public class ClientTicketListAdapter extends BaseListAdapter<Ticket> {

    private class ItemViewHolder extends ViewHolder {
        TextView mTvStatus;

        TextView mTvTitle;

        TextView mTvUpdateTime;

        TextView mTvPriority;

        TextView mTvHandler;
    }

    /**
     * Source of colour resources; the constructor cast requires the context to be a BaseActivity.
     */
    private BaseActivity mBaseActivity;

    public ClientTicketListAdapter(Context context) {
        super(context);
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client_ticketlist;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();

        ivh.mTvStatus = (TextView) convertView.findViewById(R.id.tv_ct_status);
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_ct_title);
        ivh.mTvUpdateTime = (TextView) convertView.findViewById(R.id.tv_ct_updatetime);
        ivh.mTvPriority = (TextView) convertView.findViewById(R.id.tv_ct_priority);
        ivh.mTvHandler = (TextView) convertView.findViewById(R.id.tv_ct_handler);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Ticket ticket, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // Each of the seven statuses maps to a letter: new N, open O, pending P, solved S, closed
        // C, deleted D, suspended S. New, open, solved and closed share one background with white
        // text. Pending and suspended each use their own background with et_text_color text, and
        // deleted uses its own background with white text. A status outside these seven leaves the
        // badge as it was last bound.
        switch (ticket.status) {
            case "new":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_o);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.white));
                ivh.mTvStatus.setText("N");
                break;
            case "open":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_o);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.white));
                ivh.mTvStatus.setText("O");
                break;
            case "pending":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_p);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.et_text_color));
                ivh.mTvStatus.setText("P");
                break;
            case "solved":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_o);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.white));
                ivh.mTvStatus.setText("S");
                break;
            case "closed":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_o);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.white));
                ivh.mTvStatus.setText("C");
                break;
            case "deleted":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_d);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.white));
                ivh.mTvStatus.setText("D");
                break;
            case "suspended":
                ivh.mTvStatus.setBackgroundResource(R.drawable.shape_ticket_status_s);
                ivh.mTvStatus.setTextColor(mBaseActivity.getResources().getColor(R.color.et_text_color));
                ivh.mTvStatus.setText("S");
                break;
        }

        ivh.mTvTitle.setText(ticket.subject);

        // The label is always shown. When updatedAt is present its string form is placed after the
        // label; otherwise the label stands alone.
        String updatetime = "最新更新: ";
        if (Optional.fromNullable(ticket.updatedAt).isPresent()) {
            updatetime = String.format("最新更新: %1$s", ticket.updatedAt);
        }
        ivh.mTvUpdateTime.setText(updatetime);

        // Priority and handler are set when the values are present and cleared otherwise.
        if (Optional.fromNullable(ticket.priority).isPresent()) {
            ivh.mTvPriority.setText(ticket.priority);
        } else {
            ivh.mTvPriority.setText("");
        }

        // With an engineer, the handler reads "desk - engineer name", with the desk name first
        // passed through ValueTransform.chgServiceDeskName. With only a desk, it shows that
        // converted name; with neither, it is cleared.
        if (Optional.fromNullable(ticket.engineer).isPresent()) {
            String serviceDesk  = ValueTransform.chgServiceDeskName(ticket.serviceDesk.name);
            ivh.mTvHandler.setText(String.format("%1$s - %2$s", serviceDesk, ticket.engineer.user.name));
        } else if (Optional.fromNullable(ticket.serviceDesk).isPresent()) {
            String serviceDesk  = ValueTransform.chgServiceDeskName(ticket.serviceDesk.name);
            ivh.mTvHandler.setText(serviceDesk);
        } else {
            ivh.mTvHandler.setText("");
        }
    }
}
