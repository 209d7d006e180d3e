/*
 * Renders each Dynamic notification as a list row with a title, a date and a selection marker. The
 * base adapter drives rows through getLayout, getViewHolder and bindView. bindView first tries to
 * read the message as JSON into a DynamicMessage and builds bold-styled text by its type, or else
 * renders the raw string as HTML. A mode flag set by switchInterface is read on every bind: swipe
 * mode hides the marker and shows the date, and multi-select mode shows a checked or unchecked
 * marker based on the base class's selection state.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.ExpansionBaseListAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.MyBaseSelectListAdapter;
import com.valnerio.helpdesk.mobile.entity.Dynamic;
import com.valnerio.helpdesk.mobile.entity.DynamicMessage;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.html.textview.ParsingHTMLText;

import java.util.List;

public class DynamicFragmentAdapter extends MyBaseSelectListAdapter<Dynamic> {

    /**
     * Mode values read by bindView. switchInterface accepts any int, and a value other than these
     * two makes bindView set only the title.
     */
    public final static int DYNAMIC_SWIPE           = 0;
    public final static int DYNAMIC_MULTI_SELECT    = 1;

    /**
     * Starts in swipe mode. A change takes effect only when each row is bound again, so visible
     * rows keep their old look until the list redraws.
     */
    private int mDynamicType                        = DYNAMIC_SWIPE;

    public DynamicFragmentAdapter(Context context, List<Dynamic> datas) {
        super(context, datas);
    }

    public void switchInterface(int type) {
        mDynamicType = type;
    }

    /**
     * Removes each given item from the backing list by equals, one occurrence per entry, so an
     * item listed twice removes two matching rows if both exist. Only the data list changes here,
     * and views update when the adapter is next notified.
     */
    public void removeSelectdData(List<Dynamic> list) {
        for (Dynamic dynamic : list) {
            getDatas().remove(dynamic);
        }
    }

    public int getDynamicType() {
        return mDynamicType;
    }

    /**
     * Overridden with an empty body, so no layout parameters are applied to the row view at this
     * point.
     */
    @Override
    protected void setLayoutParams(View view) {
        return;
    }

    @Override
    protected int getLayout() {
        return R.layout.dynamic_fragment_dapter;
    }

    /**
     * Looks up the three row views once per inflated row. bindView casts the holder back to
     * DynamicFragmentFViewHolder, so this method and bindView must stay in step.
     */
    @Override
    protected ExpansionBaseListAdapter<Dynamic>.ViewHolder getViewHolder(View convertView) {
        DynamicFragmentFViewHolder viewHolder = new DynamicFragmentFViewHolder();
        viewHolder.dynamicTitleText     = (TextView) convertView.findViewById(R.id.dynamic_title_text);
        viewHolder.dynamicDateText      = (TextView) convertView.findViewById(R.id.dynamic_date_text);
        viewHolder.dynamicSelectedItem  = (ImageView) convertView.findViewById(R.id.dynamic_selected_item);
        return viewHolder;
    }

    @Override
    protected void bindView(View convertView, ExpansionBaseListAdapter<Dynamic>.ViewHolder holder, Dynamic data, int position) {
        DynamicFragmentFViewHolder viewHolder = (DynamicFragmentFViewHolder) holder;

        // The message field holds either a JSON payload or HTML text. When the JSON helper yields
        // null, the HTML path writes the raw string into the title view.
        String msg = data.getMessage();
        TypeToken<DynamicMessage> tt = new TypeToken<DynamicMessage>(){};
        DynamicMessage dm = GJsonManagement.getInstance().fromJson(msg, tt);
        if (Optional.fromNullable(dm).isPresent()){
            formatMessage(dm,viewHolder);
        } else {
            ParsingHTMLText.getInstance().fromHtml(msg,viewHolder.dynamicTitleText, null);
        }

        // Swipe mode hides the check marker and forces the date visible. Both modes write the
        // creation date using the pattern yyyy-MM-dd HH:mm.
        if (mDynamicType == DYNAMIC_SWIPE) {
            viewHolder.dynamicSelectedItem.setVisibility(View.GONE);
            viewHolder.dynamicDateText.setVisibility(View.VISIBLE);

            String createAt = DateUtils.dateStringToString(data.getCreatedAt(), "yyyy-MM-dd HH:mm");
            viewHolder.dynamicDateText.setText(createAt);
        } else if (mDynamicType == DYNAMIC_MULTI_SELECT) {
            viewHolder.dynamicSelectedItem.setVisibility(View.VISIBLE);

            // isSelect comes from the base selection adapter. The icon is set on every bind
            // because a recycled row may still show the other image.
            if (isSelect(data)) {
                viewHolder.dynamicSelectedItem.setImageResource(R.drawable.icon_checked);
            } else {
                viewHolder.dynamicSelectedItem.setImageResource(R.drawable.corner_full_1);
            }

            String createAt = DateUtils.dateStringToString(data.getCreatedAt(), "yyyy-MM-dd HH:mm");
            viewHolder.dynamicDateText.setText(createAt);
        }
    }

    /**
     * Builds the title in a SpannableStringBuilder by appending text pieces and bolding chosen
     * ones; pos records the length just before each bolded append. Spans use
     * SPAN_EXCLUSIVE_EXCLUSIVE so that text appended at their edges later is not bolded. A type
     * that matches no case leaves the builder empty.
     */
    protected void formatMessage(DynamicMessage dm, DynamicFragmentFViewHolder viewHolder) {
        SpannableStringBuilder msg = new SpannableStringBuilder();
        int pos = 0;
        switch (dm.type) {
            case "account_enable":
                msg.append(dm.userName);
                // pos is still 0 here, so the end index userName.length() equals pos plus the name
                // length. The same holds for the first span in every case below.
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (dm.enable)
                    msg.append("启用");
                else
                    msg.append("停用");
                msg.append("了你的账号");
                break;
            case "change_email":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("替换您Email为");
                pos = msg.length();
                msg.append(dm.email);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "change_password":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("修改了你的登录密码");
                break;
            case "ticket_receive":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("请求服务,新工单到达 ");
                pos = msg.length();
                msg.append(dm.serviceDeskName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.serviceDeskName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Each ticket line has the same shape: a newline, 工单# with the ticket number, a
                // space, then the subject bolded from pos.
                msg.append("\n");
                msg.append("工单#");
                msg.append(dm.ticketNo);
                msg.append(" ");
                pos = msg.length();
                msg.append(dm.subject);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "assign_ticket":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("分派工单给");
                pos = msg.length();
                msg.append("你@");
                msg.append(dm.serviceDeskName);
                // The bold run starts before 你@, so its length is the two characters of 你@ plus
                // the desk name. With a four-character desk name, the span covers six characters.
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + "你@".length() + dm.serviceDeskName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                msg.append("\n");
                msg.append("工单#");
                msg.append(dm.ticketNo);
                msg.append(" ");
                pos = msg.length();
                msg.append(dm.subject);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "add_ticket_comment":
                // The comment content stays plain; only the author and the subject are bold. A
                // private reply gets the (私密) prefix when open is false.
                pos = 0;
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (dm.open)
                    msg.append("回复: ");
                else
                    msg.append("(私密)回复: ");
                msg.append(dm.content);

                msg.append("\n");
                msg.append("工单#");
                msg.append(dm.ticketNo);
                msg.append(" ");
                pos = msg.length();
                msg.append(dm.subject);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // Automation notices begin with the ticket number and an unbolded subject. The bold
            // runs are the fixed label and the content line after the newline.
            case "ticket_automation":
                msg.append("工单#");
                msg.append(dm.ticketNo);
                msg.append(", ");
                msg.append(dm.subject);

                pos = msg.length();
                msg.append("自动化通知");
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + "自动化通知".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append(": ");
                msg.append(dm.title);

                msg.append("\n");
                pos = msg.length();
                msg.append(dm.content);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "answer_question":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("回答: ");
                msg.append(dm.content);
                msg.append("\n");
                msg.append("问题: ");
                pos = msg.length();
                msg.append(dm.title);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "comment_answer":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("评论: ");
                msg.append(dm.content);
                msg.append("\n");

                msg.append("问题: ");
                pos = msg.length();
                msg.append(dm.title);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "comment_article":
                msg.append(dm.userName);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, dm.userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msg.append("评论: ");
                msg.append(dm.content);
                msg.append("\n");
                msg.append("文章: ");

                pos = msg.length();
                msg.append(dm.title);
                msg.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + dm.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            // Device logins use no spans, so the whole line is plain text.
            case "other_place_user_online":
                msg.append("用户(");
                msg.append(dm.userName);
                msg.append(")在另一设备登录(");
                msg.append(dm.deviceName);
                msg.append(")");
                break;
        }

        // Set once at the end, so every case, including the empty one, replaces any text left from
        // a recycled row.
        viewHolder.dynamicTitleText.setText(msg);
    }

    /**
     * Holder that getViewHolder fills and bindView casts back from the base ViewHolder type. Its
     * fields are package-visible.
     */
    public class DynamicFragmentFViewHolder extends ExpansionBaseListAdapter<Dynamic>.ViewHolder {
        TextView dynamicTitleText;
        TextView dynamicDateText;
        ImageView dynamicSelectedItem;
    }
}
