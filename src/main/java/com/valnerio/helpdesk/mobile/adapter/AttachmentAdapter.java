/*
 * Backs a list of attachments, showing each one's file name in a row inflated from
 * attachment_adapter. The data list is fixed at construction; a null or empty list leaves the
 * adapter with its own empty list, so getCount returns zero rather than failing. Rows are recycled
 * through a view holder stored in the row's tag.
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
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Starts as an empty list so getCount and getItem have a non-null list even when no
     * attachments were given.
     */
    private List<Attachment> mAttachmentDatas = new ArrayList<Attachment>();

    public AttachmentAdapter(Context context, List<Attachment> attachmentDatas) {
        mContext = context;
        if (Optional.fromNullable(attachmentDatas).isPresent()
                && attachmentDatas.size() > 0) {
            // A non-empty list is kept by reference, not copied, so later changes to the caller's
            // list show up here.
            mAttachmentDatas = attachmentDatas;
        }
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mAttachmentDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachmentDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id because attachments carry no id used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AttachmentViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder in the tag, so findViewById is not repeated on scrolling.
        if (convertView == null) {
            viewHolder = new AttachmentViewHolder();
            convertView = mLayoutInflater.inflate(
                    R.layout.attachment_adapter, null, false);
            viewHolder.attachmentImage = (ImageView) convertView
                    .findViewById(R.id.attchment_image);
            viewHolder.attachmentITitle = (TextView) convertView
                    .findViewById(R.id.attchment_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AttachmentViewHolder) convertView.getTag();
        }

        Attachment attchment = mAttachmentDatas.get(position);

        // Only the title is set per row; the holder's image view is not written here.
        viewHolder.attachmentITitle.setText(attchment.getFileName());

        return convertView;
    }

    private class AttachmentViewHolder {
        private ImageView attachmentImage;
        private TextView attachmentITitle;

    }

}
