/*
 * Lists users with an avatar, a name and a last-login line. The avatar is fetched asynchronously
 * by AsyncImageLoader from a URL built by joining the host saved under "provider_domain" in shared
 * preferences with an attachment path. When a user has no photo or contentUrl, the row shows the
 * R.mipmap.head placeholder instead.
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

public class TicketRequesterAdapter extends BaseListAdapter<User> {

    private BaseActivity mBaseActivity;
    private String mHost;

    private AsyncImageLoader mImageLoader;

    public TicketRequesterAdapter(Context context) {
        super(context);
        mBaseActivity = (BaseActivity) context;

        mImageLoader = new AsyncImageLoader();
        // The host is read once, when the adapter is built, so a later change to the preference is
        // not seen by this adapter. Its default is "", which leaves the built URL as just the
        // path.
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_client;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_client_head);
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_client_name);
        ivh.mTvLastLogin = (TextView) convertView.findViewById(R.id.tv_client_lastlogin);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, User user, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        if (Optional.fromNullable(user.photo).isPresent() && !Strings.isNullOrEmpty(user.photo.contentUrl)) {
            // Passes the head placeholder as the resource id and false for the thumbnail flag.
            loadImage(ivh.mRivHead, R.mipmap.head, user.photo.contentUrl, false);
        } else {
            // Clears the tag that loadImage sets, so a reused row no longer carries the previous
            // user's avatar URL before the placeholder is set.
            ivh.mRivHead.setTag(null);
            ivh.mRivHead.setImageResource(R.mipmap.head);
        }

        ivh.mTvName.setText(user.name);
        // When lastLoginAt is null, the last-login view is cleared.
        if (Optional.fromNullable(user.lastLoginAt).isPresent()) {
            // Puts a label in front of the raw lastLoginAt value, which is shown unformatted.
            String time = String.format("上次登录：%1$s", user.lastLoginAt);
            ivh.mTvLastLogin.setText(time);
        } else {
            ivh.mTvLastLogin.setText("");
        }
    }

    private class ItemViewHolder extends ViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mTvLastLogin;
    }

    /**
     * Utils.replaceURL fills {contentUrl} in the path template, and the result is appended to
     * mHost. The URL is stored as the view's tag before showImageAsync receives the view, the URL,
     * the placeholder id and the thumbnail flag.
     */
    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail) {
        String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
        if (!Strings.isNullOrEmpty(url)) {
            iv.setTag(url);
            mImageLoader.showImageAsync(iv, url, resId, isThumbnail);
        }
    }
}
