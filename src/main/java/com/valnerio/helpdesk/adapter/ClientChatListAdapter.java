/*
 * Shows chat log entries with the sender's avatar, name, time and message. The constructor reads
 * the provider domain from shared preferences once and keeps it as the host prefix for avatar
 * URLs. bindView either starts an asynchronous avatar load through loadImage or sets the bundled
 * head image when the sender has no usable photo.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.ChatLog;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class ClientChatListAdapter extends BaseListAdapter<ChatLog> {

    private BaseActivity mBaseActivity;
    private String mHost;
    private AsyncImageLoader mImageLoader;

    public ClientChatListAdapter(Context context) {
        super(context);

        // The context must be a BaseActivity or this cast throws; the activity is what gives
        // access to the application's shared preferences.
        mBaseActivity = (BaseActivity) context;

        mImageLoader = new AsyncImageLoader();

        // Read only once, at construction, so a domain stored later is not seen by this adapter
        // instance.
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client_chatlist;
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mRivHead = (RoundedImageView) v.findViewById(R.id.riv_cc_head);
        ivh.mTvName = (TextView) v.findViewById(R.id.tv_cc_name);
        ivh.mTvTime = (TextView) v.findViewById(R.id.tv_cc_time);
        ivh.mTvContent = (TextView) v.findViewById(R.id.tv_cc_content);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ChatLog data, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        // Uses the remote avatar only when the photo object exists and its content URL is
        // non-empty; otherwise the default head resource is set directly without touching the
        // loader.
        if (Optional.fromNullable(data.user.photo).isPresent() && !Strings.isNullOrEmpty(data.user.photo.contentUrl)) {
            loadImage(ivh.mRivHead, R.mipmap.head, data.user.photo.contentUrl, false);
        } else {
            ivh.mRivHead.setImageResource(R.mipmap.head);
        }
        ivh.mTvName.setText(data.user.name);
        ivh.mTvTime.setText(data.createdAt);
        ivh.mTvContent.setText(data.content);
    }

    /**
     * Builds the full URL as the cached host followed by the attachment path, with contentUrl
     * handed to Utils.replaceURL for the placeholder. The view is tagged with that URL and the
     * loader is given the default resource and the isQuestion flag.
     */
    private void loadImage(final ImageView iv, int defaultId, String contentUrl, boolean isQuestion) {
        String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
        if (!Strings.isNullOrEmpty(url)) {
            iv.setTag(url);
            mImageLoader.showImageAsync(iv, url, defaultId, isQuestion);
        }
    }

    private class ItemViewHolder extends ViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mTvTime;
        TextView mTvContent;
    }
}
