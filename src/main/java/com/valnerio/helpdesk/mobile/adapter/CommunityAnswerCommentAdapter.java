/*
 * Backs the comment list under a community answer: each row shows the author's photo, name, a
 * relative time built from the creation timestamp, and the comment body rendered from HTML.
 * Replacing the data only takes effect with a non-empty list, while the "more" setter appends for
 * paging. Neither setter calls notifyDataSetChanged, so the caller must do so for the list to
 * redraw. Photos load through the shared ImageFetcher passed in by the caller.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.AnswerComment;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.utils.ParsingHTMLText;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class CommunityAnswerCommentAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ImageFetcher mImageFetcher;
    /**
     * Owned by the adapter; incoming lists are copied into it element by element, so it is never
     * replaced by the caller's list.
     */
    private List<AnswerComment> mCommunityAnswerCommnets = new ArrayList<AnswerComment>();
    private Context mContext;

    public CommunityAnswerCommentAdapter(Context context,
            ImageFetcher imageFetcher, List<AnswerComment> commnet) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageFetcher = imageFetcher;

        addCommunityAnswerCommnetDatas(commnet);
    }

    /**
     * A null or empty list is ignored, so the old comments stay on screen; this cannot be used to
     * clear the list.
     */
    public void setCommunityAnswerCommentDatas(List<AnswerComment> comment) {
        addCommunityAnswerCommnetDatas(comment);
    }

    /**
     * Appends after the current comments for paging; a null list throws NullPointerException from
     * addAll.
     */
    public void setCommunityAnswerCommentMoreDatas(List<AnswerComment> comment) {
        mCommunityAnswerCommnets.addAll(comment);
    }

    /**
     * Clear and addAll run only together, so the list is never left empty by a replace call.
     */
    private void addCommunityAnswerCommnetDatas(List<AnswerComment> comment) {
        // 判断是否为空
        if (Optional.fromNullable(comment).isPresent() && comment.size() > 0) {
            mCommunityAnswerCommnets.clear();
            mCommunityAnswerCommnets.addAll(comment);
        }
    }

    @Override
    public int getCount() {
        return mCommunityAnswerCommnets.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunityAnswerCommnets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityCommentViewHolder viewHolder;

        // Inflates and looks up the four views only for a new row, then keeps them in the tag for
        // reuse.
        if (convertView == null) {
            viewHolder = new CommunityCommentViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.community_answer_comment_adapter, null, false);
            viewHolder.commnetImage = (ImageView) convertView
                    .findViewById(R.id.community_answer_coment_user_image);
            viewHolder.commnetUserName = (TextView) convertView
                    .findViewById(R.id.community_comment_user_name);
            viewHolder.commnetDate = (TextView) convertView
                    .findViewById(R.id.community_comment_date);
            viewHolder.CommentText = (TextView) convertView
                    .findViewById(R.id.community_answer_comment_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommunityCommentViewHolder) convertView.getTag();
        }

        AnswerComment comment = mCommunityAnswerCommnets.get(position);
        // Assumes every comment has an author; the photo itself may be null and is handled in
        // setUserImageView.
        setUserImageView(comment.getAuthor().getPhoto(), viewHolder.commnetImage);
        viewHolder.commnetUserName.setText(comment.getAuthor().getName());
        viewHolder.commnetDate.setText(TimeUtil
                .getDescriptionTimeFromTimestamp(comment.getCreatedAt()));
        viewHolder.CommentText.setText(ParsingHTMLText.getInstance().fromHtml(
                comment.getBody()));

        return convertView;
    }

    /**
     * Sets the 140 by 140 target size before each load, so the fetcher decodes the photo at that
     * size.
     */
    private void setUserImageView(Attachment attachment, ImageView button) {
        if (Optional.fromNullable(attachment).isPresent()) {

            mImageFetcher.setImageSize(140, 140);
            mImageFetcher.loadImage(attachment.getContentUrl(), button);
        } else {
            // A null load drops the previous photo's pending load, so it cannot land here later.
            mImageFetcher.loadImage(null, button);
            // Clearing the drawable stops a recycled row from keeping the previous author's photo.
            button.setImageDrawable(null);
        }
    }

    private class CommunityCommentViewHolder {
        private ImageView commnetImage;
        private TextView commnetUserName;
        private TextView commnetDate;
        private TextView CommentText;
    }


}
