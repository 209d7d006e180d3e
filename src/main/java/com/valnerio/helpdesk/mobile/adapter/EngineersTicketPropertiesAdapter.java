/*
 * Shows ticket properties as two-column rows, a label on the left and a value on the right, from a
 * list of maps. A customField entry holds a TicketCustomField whose title and value fill the row.
 * Other entries use the key as the label and a String or SpannableStringBuilder as the value. A
 * single shared flag, set by setListViewItemEnabled from the ticket status and the user's
 * ticket_update permission, makes all rows clickable or none.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.mobile.application.EweiHelpPermissions;
import com.valnerio.helpdesk.mobile.entity.TicketCustomField;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EngineersTicketPropertiesAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Map<String, Object>> mTicketPropers        = new ArrayList<Map<String, Object>>();
    private boolean isItemEnabled                           = true;

    public EngineersTicketPropertiesAdapter(Context context, List<Map<String, Object>> ticketPropers) {
        mContext            = context;
        mLayoutInflater     = LayoutInflater.from(mContext);
        // A null list leaves the adapter empty.
        if (Optional.fromNullable(ticketPropers).isPresent()) {
            mTicketPropers.addAll(ticketPropers);
        }
    }

    /**
     * A null list is ignored. Otherwise the rows are replaced and the view is told to redraw.
     */
    public void updateEngineersTicketPropertiesAdapter(List<Map<String, Object>> newTicketPropers){
        if (Optional.fromNullable(newTicketPropers).isPresent()){
            mTicketPropers.clear();
            mTicketPropers.addAll(newTicketPropers);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it alter the rows directly and need
     * notifyDataSetChanged to show.
     */
    public List<Map<String, Object>> getAllItems() {
        return mTicketPropers;
    }

    @Override
    public int getCount() {
        return mTicketPropers.size();
    }

    @Override
    public Object getItem(int position) {
        return mTicketPropers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        EngineersTicketPropertiesViewHolder engineersTicketPropersViewHolder = null;
        if(convertView==null) {
            engineersTicketPropersViewHolder                     = new EngineersTicketPropertiesViewHolder();
            convertView                                          = mLayoutInflater.inflate(R.layout.item_engineers_ticket_properties_adapter, null, false);
            engineersTicketPropersViewHolder.ticketLeftKey       = (TextView) convertView.findViewById(R.id.ticket_left_key);
            engineersTicketPropersViewHolder.ticketRightText     = (TextView) convertView.findViewById(R.id.ticket_right_text);
            convertView.setTag(engineersTicketPropersViewHolder);
        }else {
            engineersTicketPropersViewHolder = (EngineersTicketPropertiesViewHolder) convertView.getTag();
        }

        Map<String, Object> proper = mTicketPropers.get(position);
        // Every key writes the same two views, so a map with several keys shows only the last one
        // iterated.
        for(String keyString:proper.keySet()) {
            if (keyString.equals("customField")) {
                TicketCustomField tcf = (TicketCustomField) proper.get(keyString);
                engineersTicketPropersViewHolder.ticketLeftKey.setText(tcf.title);
                // A null custom value clears the right column, so a recycled row does not keep the
                // previous text.
                if (Optional.fromNullable(tcf.value).isPresent()){
                    engineersTicketPropersViewHolder.ticketRightText.setText(tcf.value);
                }else{
                    engineersTicketPropersViewHolder.ticketRightText.setText("");
                }
            } else {
                engineersTicketPropersViewHolder.ticketLeftKey.setText(keyString);
                Object value = proper.get(keyString);
                // Styled values keep their spans. Any other value is cast to String, so a value of
                // another type throws ClassCastException.
                if(value instanceof SpannableStringBuilder)
                    engineersTicketPropersViewHolder.ticketRightText.setText((SpannableStringBuilder) value);
                else {
                    String data = (String) proper.get(keyString);
                    engineersTicketPropersViewHolder.ticketRightText.setText(data);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return isItemEnabled;
    }

    /**
     * All rows share one flag, so a single row cannot be enabled apart from the rest.
     */
    @Override
    public boolean isEnabled(int position) {
        return isItemEnabled;
    }

    /**
     * A null or empty status disables all rows. Otherwise rows are enabled only when the status is
     * neither closed nor deleted and the user holds ticket_update. The application context must be
     * an EweiHelpApplication for the cast to succeed.
     */
    public void setListViewItemEnabled(String ticketStatus){
        if (Strings.isNullOrEmpty(ticketStatus)) {
            isItemEnabled = false;
        } else {
            boolean isEditPermission;
            // 修改权限
            isEditPermission = EweiHelpPermissions.checkUserPermissons(((EweiHelpApplication) mContext.getApplicationContext()).getUserPermissions(), "ticket_update");
            if (ticketStatus.equals("closed") || ticketStatus.equals("deleted") || !isEditPermission) {
                isItemEnabled = false;
            } else {
                isItemEnabled = true;
            }
        }
    }

    public boolean getListViewItemEnabled(){
        return isItemEnabled;
    }

    /**
     * Holds the label and value views of a row, reused through the view tag.
     */
    private class EngineersTicketPropertiesViewHolder {
        private TextView ticketLeftKey;
        private TextView ticketRightText;
    }
}
