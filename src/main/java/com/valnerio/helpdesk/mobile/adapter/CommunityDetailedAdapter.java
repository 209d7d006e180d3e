/*
 * Backs the answer list on a community question's detail screen. Each row shows the answer
 * author's name and photo, the body rendered from HTML, the vote count, and a nested list of the
 * answer's attachments. As with the comment adapter, replacing the data needs a non-empty list,
 * the "more" setter appends, and the caller must call notifyDataSetChanged. The class also serves
 * as an Html.ImageGetter, but returns no drawable for any source.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Answer;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.utils.ParsingHTMLText;
import com.valnerio.helpdesk.mobile.weight.ListViewWithDynamicHeight;
import com.valnerio.helpdesk.mobile.weight.RecyclingImageView;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区问题详情Adapter
 */
public class CommunityDetailedAdapter extends BaseAdapter implements
        Html.ImageGetter {

    /**
     * Owned by the adapter; incoming answers are copied into it, never stored by reference.
     */
    private List<Answer> mCommunityLessuesAnswers = new ArrayList<Answer>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ImageFetcher mImageFetcher;

    public CommunityDetailedAdapter(Context context, ImageFetcher imageFetcher,
            List<Answer> answers) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageFetcher = imageFetcher;

        addCommunityLessuAnswerDatas(answers);
    }

    /**
     * A null or empty list is ignored, leaving the current answers unchanged.
     */
    public void setCommunityLessuAnswerDatas(List<Answer> answers) {
        addCommunityLessuAnswerDatas(answers);
    }

    /**
     * Appends a further page of answers; a null list throws NullPointerException from addAll.
     */
    public void setCommunityLessuAnswerMoreDatas(List<Answer> answers) {
        mCommunityLessuesAnswers.addAll(answers);
    }

    private void addCommunityLessuAnswerDatas(List<Answer> answers) {
        // 判断是否为空
        if (Optional.fromNullable(answers).isPresent() && answers.size() > 0) {
            mCommunityLessuesAnswers.clear();
            mCommunityLessuesAnswers.addAll(answers);
        }
    }

    @Override
    public int getCount() {
        return mCommunityLessuesAnswers.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunityLessuesAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityLessueViewHolder viewHolder;

        // View lookups happen only when a row is first inflated; recycled rows reuse the holder
        // from the tag, including the nested attachment list view.
        if (convertView == null) {
            viewHolder = new CommunityLessueViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.community_detailed_adapter, null, false);
            viewHolder.answerImage = (RecyclingImageView) convertView
                    .findViewById(R.id.community_detailed_image);
            viewHolder.answerTitle = (TextView) convertView
                    .findViewById(R.id.community_detailde_tilte);
            viewHolder.answerDetailed = (TextView) convertView
                    .findViewById(R.id.community_answer);
            viewHolder.answerVote = (TextView) convertView
                    .findViewById(R.id.community_answer_vote);
            viewHolder.listViewAttachment = (ListViewWithDynamicHeight) convertView.findViewById(R.id.community_dynamic_accessory);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommunityLessueViewHolder) convertView.getTag();
        }

        Answer answers = mCommunityLessuesAnswers.get(position);

        viewHolder.answerTitle.setText(answers.getAuthor().getName());
        viewHolder.answerDetailed.setText(ParsingHTMLText.getInstance()
                .fromHtml(answers.getBody()));
        // String.valueOf matters here: passing the int count straight to setText would be read as
        // a string resource id and fail or show the wrong text.
        viewHolder.answerVote.setText(String.valueOf(answers.getVoteCount()));

        setUserImageView(answers.getAuthor().getPhoto(), viewHolder.answerImage);
        
        // A new AttachmentAdapter is built for every bind, so a recycled row never shows the
        // attachments of the answer it held before. A null or empty attachment list gives an empty
        // nested list.
        AttachmentAdapter attachmentAdapter = new AttachmentAdapter(mContext, answers.getAttachments());
        viewHolder.listViewAttachment.setAdapter(attachmentAdapter);

        return convertView;
    }

    private class CommunityLessueViewHolder {
        private RecyclingImageView answerImage;
        private TextView answerTitle;
        private TextView answerDetailed;
        private ListViewWithDynamicHeight listViewAttachment;
        private TextView answerVote;

    }

    /**
     * Same rule as the comment adapter: a photo loads at 140 by 140, and a missing photo clears
     * the view so a recycled row does not keep the previous author's picture.
     */
    private void setUserImageView(Attachment attachment,
            RecyclingImageView recyclingImageView) {
        if (Optional.fromNullable(attachment).isPresent()) {
            mImageFetcher.setImageSize(140, 140);
            mImageFetcher.loadImage(attachment.getContentUrl(), recyclingImageView);
        } else {
            // A null load drops the previous photo's pending load, so it cannot land here later.
            mImageFetcher.loadImage(null, recyclingImageView);
            recyclingImageView.setImageDrawable(null);
        }
    }

    /**
     * Returns null for every image source, so this adapter supplies no image drawables.
     */
    @Override
    public Drawable getDrawable(String source) {
        return null;
    }

}
