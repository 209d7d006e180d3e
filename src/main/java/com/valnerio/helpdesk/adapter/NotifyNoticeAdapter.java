/*
 * Binds question rows into the same row layout the notification messages use: the author's avatar,
 * the author's name as the title, the question title as the content and createdAt as the time. The
 * avatar loads asynchronously from the provider domain's attachment path when the author's photo
 * has a contentUrl, and otherwise falls back to the default head image.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class NotifyNoticeAdapter extends BaseListAdapter<Question> {

    private BaseActivity mBaseActivity;
    private AsyncImageLoader mImageLoader;
    private String mHost;

    public NotifyNoticeAdapter(Context context) {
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
    protected void bindView(ViewHolder viewHolder, Question question, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // question.author must be non-null; only its photo is checked. Without a photo URL the
        // default head image is shown.
        if (Optional.fromNullable(question.author.photo).isPresent() && !Strings.isNullOrEmpty(question.author.photo
                .contentUrl))
            loadImage(ivh.mRivHead, R.mipmap.head, question.author.photo.contentUrl, false);
        else {
            // Clearing the tag drops any URL left on this recycled view by an earlier binding.
            ivh.mRivHead.setTag(null);
            ivh.mRivHead.setImageResource(R.mipmap.head);
        }

        // All three texts are set on every bind, so nothing from a recycled row remains.
        ivh.mTvTitle.setText(question.author.name);
        ivh.mTvContent.setText(question.title);
        ivh.mTvTime.setText(question.createdAt);
    }

    /**
     * Builds the URL as mHost plus the attachment path with contentUrl filled in, tags the view
     * with it and starts the async load with resId as the placeholder.
     */
    private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail) {
        String path = "/api/attachment/{contentUrl}";
        String url = mHost + Utils.replaceURL(path, contentUrl);
        if (!Strings.isNullOrEmpty(url)) {
            iv.setTag(url);
            mImageLoader.showImageAsync(iv, url, resId, isThumbnail);
        }
    }

    private class ItemViewHolder extends ViewHolder {
        RoundedImageView mRivHead;
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvContent;
    }
}
