/*
 * Binds notification rows built from Dynamic records: the avatar comes from the operator's photo,
 * the time from createdAt, and the title and content from the JSON held in message. The message is
 * parsed with Gson into a DynamicMessage, and formatMessage turns its type into Chinese title and
 * content texts. Both texts are cleared before formatting, so an unrecognised type leaves both
 * empty and a title-only type leaves the content empty. Images load asynchronously through
 * AsyncImageLoader from URLs built on the provider domain.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.Dynamic;
import com.valnerio.helpdesk.mobile.entity.DynamicMessage;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class NotifyMessageAdapter extends BaseListAdapter<Dynamic> {

    private BaseActivity mBaseActivity;
    private AsyncImageLoader mImageLoader;
    private String mHost;

    public NotifyMessageAdapter(Context context) {
        super(context);
        mBaseActivity = (BaseActivity) context;
        mImageLoader = new AsyncImageLoader();
        // The provider domain is read once and prefixed to every avatar URL built in loadImage.
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_notify_message;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_nm_head);
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_nm_title);
        ivh.mTvTime = (TextView) convertView.findViewById(R.id.tv_nm_time);
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_nm_content);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Dynamic notifyLog, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // An avatar is loaded only when the operator, its photo and the photo's contentUrl are all
        // present. Otherwise the default head image is set, so a recycled row does not keep the
        // previous avatar.
        if (notifyLog.operater != null && Optional.fromNullable(notifyLog.operater.photo).isPresent()
                && !Strings.isNullOrEmpty(notifyLog.operater.photo.contentUrl))
            loadImage(ivh.mRivHead, R.mipmap.head, notifyLog.operater.photo.contentUrl, false);
        else
            ivh.mRivHead.setImageResource(R.mipmap.head);

        // Gson returns null for a null or empty message, and the texts are then left empty.
        // Malformed JSON throws JsonSyntaxException.
        Type type = new TypeToken<DynamicMessage>() {
        }.getType();
        Gson gson = new Gson();
        DynamicMessage msg = gson.fromJson(notifyLog.message, type);

        // Cleared here because the holder may still show a previous row's texts.
        ivh.mTvTitle.setText("");
        ivh.mTvContent.setText("");

        if (Optional.fromNullable(msg).isPresent()) {
            formatMessage(msg, ivh.mTvTitle, ivh.mTvContent);
        }

        // The time is shown when present and cleared otherwise.
        if (!Strings.isNullOrEmpty(notifyLog.createdAt))
            ivh.mTvTime.setText(notifyLog.createdAt);
        else
            ivh.mTvTime.setText("");
    }

    /**
     * Fills contentUrl into the attachment path with Utils.replaceURL and prefixes mHost, then
     * tags the view with the URL before starting the async load.
     */
    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail) {
        String path = "/api/attachment/{contentUrl}";
        String url = mHost + Utils.replaceURL(path, contentUrl);
        if (!Strings.isNullOrEmpty(url)) {
            iv.setTag(url);
            mImageLoader.showImageAsync(iv, url, resId, isThumbnail);
        }
    }

    /**
     * msg.type must be non-null, since a switch on a null String throws NullPointerException. A
     * type that matches no case leaves both texts empty. Ticket types use the ticket number and
     * subject as the title, while article and question types use msg.title.
     */
    private void formatMessage(DynamicMessage msg, TextView tvTitle, TextView tvContent) {
        String content;
        switch (msg.type) {
            case "ticket_receive":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                tvContent.setText(String.format("%1$s请求服务, 新工单到达: %2$s", msg.userName, msg.serviceDeskName));
                break;
            case "add_ticket_comment":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                // The open flag picks the public or the private reply wording; for example,
                // userName u and content c with open false give "u(私密)回复: c".
                if (msg.open)
                    content = String.format("%1$s回复: %2$s", msg.userName, msg.content);
                else
                    content = String.format("%1$s(私密)回复: %2$s", msg.userName, msg.content);
                tvContent.setText(content);
                break;
            case "ticket_automation":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                tvContent.setText(String.format("自动化通知: %1$s %2$s", msg.title, msg.content));
                break;
            case "assign_ticket":
                tvTitle.setText(String.format("工单%1$s# %2$s", msg.ticketNo, msg.subject));
                tvContent.setText(String.format("%1$s分派工单给你@%2$s", msg.userName, msg.serviceDeskName));
                break;
            // Sets only the title, as do change_password, change_email and account_enable; for
            // these types the content stays empty from bindView.
            case "other_place_user_online":
                tvTitle.setText(String.format("用户(%1$s)在另一设备登陆(%2$s)", msg.userName, msg.deviceName));
                break;
            case "comment_article":
                tvTitle.setText(String.format("文章: %1$s", msg.title));
                tvContent.setText(String.format("%1$s评论: %2$s", msg.userName, msg.content));
                break;
            case "answer_question":
                tvTitle.setText(String.format("问题: %1$s", msg.title));
                tvContent.setText(String.format("%1$s回答: %2$s", msg.userName, msg.content));
                break;
            case "comment_answer":
                tvTitle.setText(String.format("问题: %1$s", msg.title));
                tvContent.setText(String.format("%1$s评论: %2$s", msg.userName, msg.content));
                break;
            case "change_password":
                tvTitle.setText(String.format("%1$s修改了你的登录密码", msg.userName));
                break;
            case "change_email":
                tvTitle.setText(String.format("%1$s替换您Email为%2$s", msg.userName, msg.email));
                break;
            case "account_enable":
                // The enable flag selects the enabled or the disabled wording.
                if (msg.enable)
                    tvTitle.setText(String.format("%1$s启用了你的账号", msg.userName));
                else
                    tvTitle.setText(String.format("%1$s停用了你的账号", msg.userName));
                break;
        }
    }

    private class ItemViewHolder extends ViewHolder {
        RoundedImageView mRivHead;
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvContent;
    }
}
