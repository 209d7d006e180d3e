/*
 * Shows client users with avatar, name and last login time. The constructor caches the provider
 * domain from shared preferences as the host. bindView either loads the avatar asynchronously from
 * the host plus the attachment path or sets the default head image. Avatar handling matches the
 * chat list adapter, but reads the photo from the user itself instead of from a chat log's user.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class ClientListAdapter extends BaseListAdapter<User> {

    private BaseActivity mBaseActivity;
    private String mHost;
    private AsyncImageLoader mImageLoader;

    public ClientListAdapter(Context context) {
        super(context);

        // The context must be a BaseActivity or this cast throws; the activity is the route to the
        // application's shared preferences.
        mBaseActivity = (BaseActivity) context;

        mImageLoader = new AsyncImageLoader();

        // Read only once, at construction, so a domain stored later is not seen by this adapter
        // instance.
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client;
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mRivHead = (RoundedImageView) v.findViewById(R.id.riv_client_head);
        ivh.mTvName = (TextView) v.findViewById(R.id.tv_client_name);
        ivh.mTvLoginTime = (TextView) v.findViewById(R.id.tv_client_lastlogin);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, User data, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        // The remote avatar is used only when a photo exists and its content URL is non-empty;
        // otherwise the default head resource is set directly.
        if (Optional.fromNullable(data.photo).isPresent() && !Strings.isNullOrEmpty(data.photo.contentUrl)) {
            loadImage(ivh.mRivHead, R.mipmap.head, data.photo.contentUrl, false);
        } else {
            ivh.mRivHead.setImageResource(R.mipmap.head);
        }
        ivh.mTvName.setText(data.name);

        // Defaults to empty text so a user with no last login time shows a blank line instead of
        // text left from a reused row.
        String lastLogin = "";
        if (Optional.fromNullable(data.lastLoginAt).isPresent()) {
            lastLogin = String.format("上次登录: %1$s", data.lastLoginAt);
        }
        ivh.mTvLoginTime.setText(lastLogin);
    }

    /**
     * Prefixes the cached host to the attachment path built by Utils.replaceURL from contentUrl,
     * tags the view with that URL, and hands it to the loader with the default resource.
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
        TextView mTvLoginTime;
    }
}
