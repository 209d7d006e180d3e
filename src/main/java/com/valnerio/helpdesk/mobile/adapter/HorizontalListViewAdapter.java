/*
 * Shows picked attachments as a horizontal strip of thumbnails, and uploads each one that is not
 * yet uploaded to Qiniu when its row is first bound. mAttachments holds the rows, and mUploading
 * holds the attachments whose put is in flight, so repeated binds start only one upload per
 * attachment. The completion handler marks the attachment as uploaded and stores its key, or shows
 * an alert and leaves it pending. Progress callbacks are wrapped in a Message and passed to
 * mUpdateSquareProgressBar, so the bar is updated on the thread that built the adapter.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.CapturePhotoUtils;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.yscs.android.square_progressbar.SquareProgressBar;
import net.yscs.android.square_progressbar.utils.PercentStyle;

import org.json.JSONObject;

public class HorizontalListViewAdapter extends BaseAdapter {
    // 定义Context
    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private int selectIndex = -1;
    private List<Attachment> mAttachments = new ArrayList<Attachment>();
    /**
     * The set compares by identity rather than equals, so two equal Attachment objects are tracked
     * as separate uploads.
     */
    private Set<Attachment> mUploading = Collections.newSetFromMap(new IdentityHashMap<Attachment, Boolean>());

    private UploadManager mUploadManager;
    /**
     * Always reports false, so no upload started here is ever cancelled.
     */
    private UpCancellationSignal cancellationSignal = new UpCancellationSignal() {

        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    public HorizontalListViewAdapter(BaseActivity activity) {
        this.mActivity = activity;
        mInflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        mUploadManager = new UploadManager();
        // Every row shares this one percent style, and getView applies it on each bind.
        mPercentSettings = new PercentStyle(Paint.Align.CENTER, 20.f, true);
    }

    public void addIconItem(Attachment imageData) {
        mAttachments.add(imageData);
        notifyDataSetChanged();
    }

    public void removeIconItem(int index) {
        // index must be in range, because get throws IndexOutOfBoundsException before the check; a
        // null entry is left in place.
        if (Optional.fromNullable(mAttachments.get(index)).isPresent()) {
            mAttachments.remove(index);
            notifyDataSetChanged();
        }
    }

    public List<Attachment> getAttachments() {
        // This returns the live list, not a copy, so callers see the upload flags and keys that
        // the completion handler sets.
        return mAttachments;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.mImage = (SquareProgressBar) convertView.findViewById(R.id.img_list_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Selection is applied on every bind, so a recycled view never keeps another row's
        // selected state.
        if (position == selectIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        // All bar styling is reapplied on each bind because the holder's view may last have shown
        // a different attachment.
        holder.mImage.setImage(R.drawable.picture_image);
        holder.mImage.setColor("#C9C9C9");
        holder.mImage.setWidth(2);
        holder.mImage.setOpacity(true);
        holder.mImage.setClearOnHundred(true);
        holder.mImage.setColorRGB(255, 137, 0);
        holder.mImage.setPercentStyle(mPercentSettings);

        int w = mActivity.getResources().getDimensionPixelOffset(R.dimen.thumnail_default_width);
        int h = mActivity.getResources().getDimensionPixelSize(R.dimen.thumnail_default_height);
        Attachment attachment = mAttachments.get(position);
        String path = CommonUtils.getPahtForContentURI(attachment.getLocalUrl(), mActivity);
        // The file is first decoded at a reduced size for a 250 by 250 target, then cut down to
        // the thumbnail dimensions w by h read from resources.
        Bitmap thumBitmap = ThumbnailUtils.extractThumbnail(CapturePhotoUtils.decodeSampledBitmapFromFile(path, 250, 250), w, h);
        holder.mImage.setImageBitmap(thumBitmap);
        if (thumBitmap.isRecycled()) {
            thumBitmap.recycle();
        }
        // getView runs on every rebind, so an attachment is put only when no upload of it is
        // already in flight.
        if (!attachment.isUpload()) {
            holder.mImage.showProgress(true);
            // add returns false while the attachment is already in flight, so a scroll or a
            // notifyDataSetChanged does not start a second put.
            if (mUploading.add(attachment)) {
                uploadfileData(position, holder.mImage);
            }
        } else {
            // An uploaded attachment shows the bar full at 100 instead of starting another upload.
            holder.mImage.setProgress(100);
            holder.mImage.showProgress(true);
        }

        return convertView;
    }


    private void uploadfileData(final int position, final SquareProgressBar progressImage) {
        // The attachment is read by position at call time, so the index must still point at the
        // row being bound.
        final Attachment attachment = mAttachments.get(position);
        // The upload token comes from shared preferences; when nothing is stored, the default is
        // an empty string.
        String token = SharedPreferencesUtils.getParam(mActivity,"qiniu_token", "").toString();
        // A random UUID with its hyphens removed, 32 hexadecimal characters, names the stored
        // object and becomes the content url on success.
        final String key = UUID.randomUUID().toString().replace("-", "");

        mUploadManager.put(attachment.getLocalUrl(), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String responseKey, ResponseInfo info,
                                         JSONObject response) {
                        // Removing first lets a failed attachment, whose isUpload stays false, be
                        // uploaded again on its next bind.
                        mUploading.remove(attachment);
                        // When the activity's check on info returns false and info is OK, the
                        // upload is recorded and the attachment gets a default content type if it
                        // has none.
                        if (!mActivity.processingQiniutokenExpired(info) && info.isOK()) {

                            attachment.setContentUrl(key);
                            attachment.setUpload(true);
                            if (Strings.isNullOrEmpty(attachment.getContentType())) {
                                attachment.setContentType("ewei/help");
                            }
                        } else {
                            mActivity.showCroutonMessage(R.string.upload_file_errer_text, Style.ALERT, Configuration.DEFAULT);
                            attachment.setUpload(false);

                        }
                    }
                }, getUploadOptions(null, attachment.getContentType(), false, progressImage));
    }

    /**
     * No extra params are sent and the CRC check is off; the MIME type is the attachment's current
     * content type.
     */
    public UploadOptions getUploadOptions(Map<String, String> params, String mimeType, boolean checkCrc, final SquareProgressBar progressImage) {
        return new UploadOptions(params, mimeType, checkCrc,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        Log.i("qiniu", key + ": " + percent);
                        PogressMessage pMessage = new PogressMessage();
                        pMessage.progressImage = progressImage;
                        // The library reports a fraction, so 0.42 becomes 42.0 on the bar's scale
                        // up to 100.
                        pMessage.progress = 100 * percent;
                        Message message = new Message();
                        message.obj = pMessage;
                        message.what = SUPDATE_SQUAREPROGRESS_BAR;
                        // Handing the update to the handler moves setProgress from the upload
                        // callback's thread onto the handler's thread.
                        mUpdateSquareProgressBar.sendMessage(message);
                    }
                }, cancellationSignal);
    }

    private static final int SUPDATE_SQUAREPROGRESS_BAR = 0x7b;

    /**
     * As a field initializer, this Handler binds to the Looper of the thread that constructs the
     * adapter.
     */
    private Handler mUpdateSquareProgressBar = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUPDATE_SQUAREPROGRESS_BAR:

                    PogressMessage pogressMessage = (PogressMessage) msg.obj;
                    pogressMessage.progressImage.setProgress(pogressMessage.progress);
                    Log.i("test", "" + pogressMessage.progress);
                    break;

                default:
                    break;
            }
            // Returns true for every message, including unknown codes, so the Handler's own
            // handleMessage is never reached.
            return true;
        }
    });
    /**
     * Pairs the bar to update with its value, because a Message carries only one obj.
     */
    private class PogressMessage {
        private SquareProgressBar progressImage;
        private double progress;
    }

    private static class ViewHolder {
        private SquareProgressBar mImage;
    }

    private PercentStyle mPercentSettings;

    /**
     * Only stores the index; it takes effect when getView next binds the rows, so callers refresh
     * the list to see it.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }
}
