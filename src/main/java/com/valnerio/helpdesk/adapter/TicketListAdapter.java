/*
 * Binds each Ticket to a list row, filling a one-letter status badge, the subject, the requester,
 * the date of the last update and the handler. The constructor casts the given context to
 * BaseActivity, so it must be one, and every colour is read through that activity's resources.
 * getViewHolder looks up the five row views once, and bindView then rewrites all of them for each
 * ticket. An SLA tint keyed by the ticket's colour string is painted onto the badge background
 * only for the statuses that use the shape_ticket_status_o drawable.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.utility.ValueTransform;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.List;

public class TicketListAdapter extends BaseListAdapter<Ticket> {

    /**
     * Cast from the constructor's context and used only to reach getResources() when colouring the
     * badge.
     */
    private BaseActivity mBaseActivity;
    private List<NameValuePair> mColors;

    public TicketListAdapter(Context context) {
        super(context);
        mBaseActivity = (BaseActivity) context;
    }

    public void setSlaColor(List<NameValuePair> colors) {
        mColors = colors;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticketlist;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvStatus = (TextView) convertView.findViewById(R.id.tv_ticket_status);
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_ticket_title);
        ivh.mTvCustomer = (TextView) convertView.findViewById(R.id.tv_ticket_customer);
        ivh.mTvUpdateTime = (TextView) convertView.findViewById(R.id.tv_ticket_updatetime);
        ivh.mTvHandler = (TextView) convertView.findViewById(R.id.tv_ticket_handler);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Ticket ticket, int position) {

        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // A reused row keeps its badge when the id is unchanged, tint included, so it is cleared
        // first and the switch below loads a fresh, untinted one.
        ivh.mTvStatus.setBackgroundResource(0);
        // Each known status sets the drawable, the text colour and the letter together, so a
        // recycled row never mixes two states. "solved" and "suspended" both show "S" and differ
        // only by drawable and text colour. A status outside these seven leaves the badge with no
        // background, keeping the text and colour the view already had.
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

        // These four statuses are exactly the ones given shape_ticket_status_o above, so the tint
        // is applied to that drawable and only when a colour is present. A colour other than red,
        // yellow or green matches no case and keeps the drawable's own fill.
        if ((ticket.status.equals("new") || ticket.status.equals("open") || ticket.status.equals("solved") || ticket.status.equals("closed"))
                && Optional.fromNullable(ticket.color).isPresent()) {
            // mutate() gives this view its own drawable state, so setColor tints only this badge
            // instead of every badge loaded from the same resource. The cast needs that shape
            // resource to inflate to a GradientDrawable.
            GradientDrawable gd = (GradientDrawable) ivh.mTvStatus.getBackground().mutate();
            switch (ticket.color) {
                case "red":
                    gd.setColor(mBaseActivity.getResources().getColor(R.color.sla_red));
                    break;
                case "yellow":
                    gd.setColor(mBaseActivity.getResources().getColor(R.color.sla_yellow));
                    break;
                case "green":
                    gd.setColor(mBaseActivity.getResources().getColor(R.color.sla_green));
                    break;
            }
        }

        ivh.mTvTitle.setText(ticket.subject);
        // The requester name gets a colon and a space after it, so a name X displays as "X: ".
        ivh.mTvCustomer.setText(String.format("%1$s: ", ticket.requester.name));

        if (!Strings.isNullOrEmpty(ticket.updatedAt)) {
            // keep only the date part before the space
            int end = ticket.updatedAt.indexOf(" ");
            // indexOf returns -1 when there is no space, and the value is then shown whole.
            String date = end >= 0 ? ticket.updatedAt.substring(0, end) : ticket.updatedAt;
            ivh.mTvUpdateTime.setText(date);
        } else {
            // Cleared explicitly so a reused row does not keep the previous ticket's date.
            ivh.mTvUpdateTime.setText("");
        }

        // With an engineer assigned, the handler line shows that engineer's user name. Otherwise
        // it shows the service desk name after passing it through
        // ValueTransform.chgServiceDeskName, and both cases use the same label prefix.
        if (Optional.fromNullable(ticket.engineer).isPresent()) {
            ivh.mTvHandler.setText(String.format("处理人: %1$s", ticket.engineer.user.name));
        } else {
            String serviceDesk = ValueTransform.chgServiceDeskName(ticket.serviceDesk.name);
            ivh.mTvHandler.setText(String.format("处理人: %1$s", serviceDesk));
        }
    }

    /**
     * Caches the row's five text views found by getViewHolder so bindView does not search the
     * layout again.
     */
    private class ItemViewHolder extends ViewHolder {
        TextView mTvStatus;
        TextView mTvTitle;
        TextView mTvCustomer;
        TextView mTvUpdateTime;
        TextView mTvHandler;
    }
}
