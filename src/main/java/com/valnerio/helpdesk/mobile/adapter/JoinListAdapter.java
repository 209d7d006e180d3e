/*
 * Supplies the layout, holder and binding for a selectable list of join entries, and leaves
 * selection handling to MyBaseSelectListAdapter. Rows are plain Objects; CustomData and
 * CustomServiceData rows each get a name and a contact line formatted from R.string.contact.
 * getViewHolder looks up the row's views once and stores them in a JoinViewHolder, and bindView
 * then fills those views. Only the row whose position equals getSelectIndex shows its contact
 * section, so the selected entry expands and every other row collapses.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.CustomData;
import com.valnerio.helpdesk.mobile.entity.CustomServiceData;

import java.util.ArrayList;

/**
 * The rows are typed as Object so that both kinds of party can share one list.
 */
public class JoinListAdapter extends MyBaseSelectListAdapter<Object> {

    public JoinListAdapter(Context context, ArrayList<Object> datas) {
        super(context, datas);
    }

    @Override
    protected void setLayoutParams(View convertView) {

    }

    @Override
    protected int getLayout() {
        return R.layout.item_join_list;
    }

    @Override
    protected ExpansionBaseListAdapter<Object>.ViewHolder getViewHolder(View convertView) {
        // Collects every view of the row, including the state text and both buttons, into one
        // holder so that bindView needs no further lookups.
        JoinViewHolder joinViewHolder = new JoinViewHolder();
        joinViewHolder.setTextViewName((TextView) convertView.findViewById(R.id.textview_name_item_join_list));
        joinViewHolder.setTextViewState((TextView) convertView.findViewById(R.id.textview_state_item_join_list));
        joinViewHolder.setTextViewContact((TextView) convertView.findViewById(R.id.textview_contact_item_join_list));
        joinViewHolder.setLayoutContact(convertView.findViewById(R.id.layout_contact_item_join_list));
        joinViewHolder.setButtonVideoCall((Button) convertView.findViewById(R.id.button_video_call));
        joinViewHolder.setButtonDemoteDesktop((Button) convertView.findViewById(R.id.button_remote_desktop));
        return joinViewHolder;
    }

    @Override
    protected void bindView(View convertView, ExpansionBaseListAdapter<Object>.ViewHolder holder, Object data,
                            int position) {
        JoinViewHolder joinViewHolder = (JoinViewHolder) holder;
        // The concrete type decides which name and which contact values are shown; a row of any
        // other type keeps whatever text its recycled views already held.
        if (data instanceof CustomData) {
            CustomData customData = (CustomData) data;
            joinViewHolder.getTextViewName().setText(customData.getName());
            // The contact string resource is formatted with three fixed arguments; they are the
            // same for every CustomData row.
            joinViewHolder.getTextViewContact().setText(String.format(getContext().getString(R.string.contact),
                    "customer@mail.example", "00000000000", "000-00000000-0000"));
        } else if (data instanceof CustomServiceData) {
            CustomServiceData customServiceData = (CustomServiceData) data;
            joinViewHolder.getTextViewName().setText(customServiceData.getName());
            // CustomServiceData rows use the same format string with their own three fixed
            // arguments.
            joinViewHolder.getTextViewContact().setText(String.format(getContext().getString(R.string.contact),
                    "support@helpdesk.example", "00000000001", "000-00000001"));
        }
        // The selected row's contact layout is made visible; every other row uses GONE rather than
        // INVISIBLE, so a collapsed row takes no space.
        if (getSelectIndex() == position) {
            joinViewHolder.getLayoutContact().setVisibility(View.VISIBLE);
        } else {
            joinViewHolder.getLayoutContact().setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean initSelected() {
        return false;
    }

    @Override
    protected boolean isPopSelected() {
        return true;
    }

    /**
     * Extends the base ViewHolder, so bindView casts the holder it receives back to this type to
     * reach the row's views.
     */
    class JoinViewHolder extends ViewHolder {
        TextView textViewName;
        TextView textViewState;
        TextView textViewContact;
        View layoutContact;
        Button buttonVideoCall;
        Button buttonDemoteDesktop;

        public TextView getTextViewName() {
            return textViewName;
        }

        public void setTextViewName(TextView textViewName) {
            this.textViewName = textViewName;
        }

        public TextView getTextViewState() {
            return textViewState;
        }

        public void setTextViewState(TextView textViewState) {
            this.textViewState = textViewState;
        }

        public TextView getTextViewContact() {
            return textViewContact;
        }

        public void setTextViewContact(TextView textViewContact) {
            this.textViewContact = textViewContact;
        }

        public View getLayoutContact() {
            return layoutContact;
        }

        public void setLayoutContact(View layoutContact) {
            this.layoutContact = layoutContact;
        }

        public Button getButtonVideoCall() {
            return buttonVideoCall;
        }

        public void setButtonVideoCall(Button buttonVideoCall) {
            this.buttonVideoCall = buttonVideoCall;
        }

        public Button getButtonDemoteDesktop() {
            return buttonDemoteDesktop;
        }

        public void setButtonDemoteDesktop(Button buttonDemoteDesktop) {
            this.buttonDemoteDesktop = buttonDemoteDesktop;
        }
    }
}
