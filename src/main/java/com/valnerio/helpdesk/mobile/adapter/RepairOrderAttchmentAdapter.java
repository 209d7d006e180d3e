/*
 * Adapts a list of repair-order attachments for a list view, keeping its own copy of the
 * attachments that the constructor and reloadAttachmentAdapter fill and that getCount, getItem and
 * getView read. getView inflates a row only when no recycled row is passed in, and keeps the row's
 * ImageView in a holder stored as the row's tag.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.google.common.base.Optional;
import com.ixrivia.network.core.NetWorkSendRequest;

import java.util.ArrayList;
import java.util.List;

public class RepairOrderAttchmentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BaseActivity mContext;
    private ImageFetcher mImageFetcher;
    private RecordPlayClickListener mRecordPlay;
    private NetWorkSendRequest mNetWorkRequest;
    /**
     * Adapter-owned list: attachments are added into it, so later changes to a caller's list do
     * not alter its size or order.
     */
    private List<Attachment> mAttachments = new ArrayList<Attachment>();

    /**
     * A null or empty attachments list leaves the adapter empty; the inflater and the
     * RecordPlayClickListener are both built from the given activity, the latter with the network
     * request as well.
     */
    public RepairOrderAttchmentAdapter(BaseActivity context, ImageFetcher fetcher, NetWorkSendRequest mRequest, List<Attachment> attachments) {
        this.mContext = context;
        mImageFetcher = fetcher;
        mNetWorkRequest = mRequest;
        if (Optional.fromNullable(attachments).isPresent() && attachments.size() > 0) {
            mAttachments.addAll(attachments);
        }
        this.mInflater = LayoutInflater.from(mContext);
        mRecordPlay = new RecordPlayClickListener(mContext, mNetWorkRequest);
    }

    public void reloadAttachmentAdapter(List<Attachment> attachments) {
        // Clearing first means a null or empty argument empties the adapter instead of keeping the
        // earlier items.
        mAttachments.clear();
        if (Optional.fromNullable(attachments).isPresent() && attachments.size() > 0) {
            mAttachments.addAll(attachments);
        }
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a reload the same id may point to a different
        // attachment.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageAttchmentViewHolder viewHolder;
        // A null convertView means no recycled row; otherwise the holder saved with setTag is
        // reused instead of repeating findViewById.
        if (convertView == null) {
            viewHolder = new MessageAttchmentViewHolder();
            convertView = mInflater.inflate(R.layout.item_repair_order_attchment, parent, false);
            viewHolder.attchmentButton = (ImageView) convertView.findViewById(R.id.chart_mesage_attchment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageAttchmentViewHolder) convertView.getTag();
        }
        final Attachment attchment = mAttachments.get(position);
        return convertView;
    }


    private class MessageAttchmentViewHolder {
        private ImageView attchmentButton;
    }
}
