/*
 * Shows the image attachments picked for a worker as a horizontal list of thumbnails, each drawn
 * in a SquareProgressBar, and starts an upload the first time a row is bound while its attachment
 * is not yet uploaded. mUploading records which attachments have an upload in flight, so repeated
 * binds do not post the same file twice. Upload progress callbacks send messages to a Handler that
 * sets the bar's percentage. A successful response with status "0" marks the attachment uploaded
 * and copies the server's id, content URL and file name into it, while a failed request removes
 * the attachment from the list.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.CapturePhotoUtils;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NETWorkUploadFileMessageCallBack;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.yscs.android.square_progressbar.SquareProgressBar;

import org.apache.http.Header;

public class WorkersAttchmentListViewAdapter extends BaseAdapter {
    private static final int SUPDATE_SQUAREPROGRESS_BAR = 123;
    private LayoutInflater mInflater;
    private NetWorkSendRequest mNetWorkRequest;
    private BaseActivity mActivity;
    /**
     * -1 means no row is highlighted, as positions start at 0.
     */
    private int selectIndex = -1;
    private List<Attachment> mAttachments = new ArrayList<Attachment>();
    /**
     * Identity-based set, so membership depends on the exact Attachment object and not on equals;
     * two equal but separate attachments are tracked apart.
     */
    private Set<Attachment> mUploading = Collections.newSetFromMap(new IdentityHashMap<Attachment, Boolean>());
    /**
     * Bound to the looper of the thread that creates the adapter; returning true marks every
     * message as handled, including codes other than SUPDATE_SQUAREPROGRESS_BAR, which are
     * ignored.
     */
    private Handler mUpdateSquareProgressBar = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SUPDATE_SQUAREPROGRESS_BAR) {
                PogressMessage pogressMessage = (PogressMessage) msg.obj;
                pogressMessage.progressImage.setProgress(pogressMessage.progress);
                Log.i("test", pogressMessage.progress + "");
            }
            return true;
        }
    });

    /**
     * Carries one progress update: the bar to change and a percentage computed from the upload
     * callback.
     */
    private class PogressMessage {
        private SquareProgressBar progressImage;
        private double progress;
    }

    public WorkersAttchmentListViewAdapter(BaseActivity activity, NetWorkSendRequest netWorkRequest) {
        this.mActivity = activity;
        this.mNetWorkRequest = netWorkRequest;
        this.mInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends and redraws; binding the new row is what starts its upload.
     */
    public void addIconItem(Attachment imageData) {
        this.mAttachments.add(imageData);
        this.notifyDataSetChanged();
    }

    public void removeIconItem(int index) {
        // index must lie within the list, since get throws otherwise; a null entry at index is
        // left in place and nothing is redrawn.
        if (Optional.fromNullable(mAttachments.get(index)).isPresent()) {
            mAttachments.remove(index);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so callers see upload results written into the
     * attachments, and any change they make alters the adapter.
     */
    public List<Attachment> getAttachments() {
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.mImage = (SquareProgressBar) convertView.findViewById(R.id.img_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Re-applied on every bind because a recycled row may still carry the selected state of
        // another position.
        if (position == selectIndex) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        // Default image, colour and width are reset each time so a recycled row does not keep the
        // previous attachment's look before its thumbnail is set.
        holder.mImage.setImage(R.drawable.picture_image);
        holder.mImage.setColor("#C9C9C9");
        holder.mImage.setWidth(8);
        int w = mActivity.getResources().getDimensionPixelOffset(R.dimen.thumnail_default_width);
        int h = mActivity.getResources().getDimensionPixelSize(R.dimen.thumnail_default_height);
        Attachment attachment = mAttachments.get(position);
        // The local URL is resolved to a file path, decoded through CapturePhotoUtils with 250 by
        // 250 as its size arguments, then cropped about its centre to the default thumbnail width
        // and height.
        String path = CommonUtils.getPahtForContentURI(attachment.getLocalUrl(), mActivity);
        Bitmap thumBitmap = ThumbnailUtils.extractThumbnail
                (CapturePhotoUtils.decodeSampledBitmapFromFile(path, 250, 250), w, h);
        holder.mImage.setImageBitmap(thumBitmap);
        if (thumBitmap.isRecycled()) {
            thumBitmap.recycle();
        }
        // This runs when the row is bound while isUpload is false and no upload of it is in flight.
        // The flag only turns true after a successful response.
        if (!attachment.isUpload() && mUploading.add(attachment)) {
            uploadImage(path, position, holder.mImage);
        }
        return convertView;
    }

    /**
     * 上传所选择的附件到服务器
     */
    private void uploadImage(final String path, final int position, final SquareProgressBar progressImage) {
        // The attachment is captured now, so if items are removed and positions shift, the
        // callbacks still update or remove this same object.
        final Attachment item = mAttachments.get(position);
        NetWorkRequestParams params = new NetWorkRequestParams();
        // A missing file is logged and no request is posted; the attachment stays not uploaded.
        try {
            params.put("file", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mUploading.remove(item);
            return;
        }
        params.setUploadFileProgressCallBack(new NETWorkUploadFileMessageCallBack() {
            @Override
            public void sendProgressMessage(int progress, int total) {
                PogressMessage pMessage = new PogressMessage();
                pMessage.progressImage = progressImage;
                // Percentage of bytes sent: 512 of 2048 gives 25.0.
                pMessage.progress = ((double) progress / total) * 100;
                Message message = new Message();
                message.obj = pMessage;
                message.what = SUPDATE_SQUAREPROGRESS_BAR;
                // Sent through the Handler so the bar is changed on the Handler's thread rather
                // than on the thread running the upload callback.
                mUpdateSquareProgressBar.sendMessage(message);
            }
        });

        mNetWorkRequest.post("/api/upload.json", params, new NetAsynHttpRequestCallBack() {
            @Override
            public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters networkParameter, Header[] headers, Object data) {
                // Cleared before the result is checked: if data is null or the status is not "0",
                // isUpload stays false and the next bind of this row posts the file again.
                mUploading.remove(item);
                if (Optional.fromNullable(data).isPresent()) {
                    TypeToken<ResultCodeObject<Map<String, Object>>> typeToken = new TypeToken<ResultCodeObject<Map<String, Object>>>() {
                    };
                    ResultCodeObject<Map<String, Object>> result = GJsonManagement.getInstance()
                            .fromJson(data.toString(), typeToken);
                    boolean resultPresent = Optional.fromNullable(result).isPresent();
                    if (resultPresent && result.getStatus().equals("0")) {
                        // The attachment is the one captured when the upload started. This only
                        // checks that it is still in the list.
                        if (mAttachments.contains(item)) {
                            Attachment attachment = item;
                            attachment.setUpload(true);
                            // The id is read through toString and Double.parseDouble, so a value
                            // rendered as "42.0" becomes 42.
                            attachment.setId((int) Double.parseDouble(result.getResult().get("id").toString()));
                            attachment.setContentUrl(result.getResult().get("contentUrl").toString());
                            attachment.setFileName(result.getResult().get("fileName").toString());
                            // The stored local URL is replaced by the resolved file path that was
                            // uploaded.
                            attachment.setLocalUrl(path);

                        }
                    }
                }

            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure, the captured item is removed if still present and the list redrawn.
                mActivity.showCroutonMessage("文件上传错误!请重新选择!", Style.ALERT, Configuration.DEFAULT);
                mUploading.remove(item);
                mAttachments.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
                        mActivity, url);
            }

        });
    }

    /**
     * Only stores the index; nothing is redrawn here, so the highlight changes on the next
     * getView.
     */
    public void setSelectIndex(int i) {
        selectIndex = i;
    }

    /**
     * Kept as the row's tag so the SquareProgressBar lookup runs once per inflated row.
     */
    private static class ViewHolder {
        private SquareProgressBar mImage;
    }
}
