/*
 * Lists attachments waiting to be sent with a ticket, showing a thumbnail, a type label, a status
 * line and a remove button per row, and starts a Qiniu upload for any item bound without a key.
 * The upload token is read once from shared preferences when the adapter is built. Upload
 * callbacks never hold the item directly for lookups: they find it again by key through
 * getCurrentUA, so an item removed from the list is skipped and its upload reports itself
 * cancelled. showProgress writes status text only while the row's progress view is still tagged
 * with that item, which guards against recycled rows.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.UploadAttachment;
import com.valnerio.helpdesk.utility.Utils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 待上传工单附件列表适配器
 * 
 */
public class TicketAttachmentAdapter extends BaseListAdapter<UploadAttachment> {

	private BaseActivity mBaseActivity;
	private String mQnToken;
	private UploadManager mULManager;

	public TicketAttachmentAdapter(Context context) {
		super(context);
		// The context must be a BaseActivity; any other Context makes this cast throw.
		mBaseActivity = ((BaseActivity) context);
		mULManager = new UploadManager();

		// Read once here with an empty-string default, so an adapter built before a token is
		// stored keeps the empty value for every upload.
		mQnToken = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("qiniu_token", "");
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_ticket_attachment;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		ItemViewHolder ivh = new ItemViewHolder();

		// 获取列表项显示控件
		ivh.mIvThumbnail = (ImageView) convertView.findViewById(R.id.iv_ta_thumbnail);
		ivh.mTvType = (TextView) convertView.findViewById(R.id.tv_ta_type);
		ivh.mTvProgress = (TextView) convertView.findViewById(R.id.tv_ta_progress);
		ivh.mIvCancel = (ImageView) convertView.findViewById(R.id.iv_ta_cancel);

		return ivh;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, final UploadAttachment uploadAttachment, final int position) {
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;

		Bitmap bmp = null;
		// Only "pic" and "video" produce a bitmap and a label; any other type leaves bmp null and
		// the type label as it was.
		switch (uploadAttachment.type) {
		case "pic":

			// Local image decoded at a reduced size with 320 and 240 passed as the requested
			// bounds.
			bmp = Utils.getSmallBitmap(uploadAttachment.localUrl, 320, 240);
			ivh.mTvType.setText("[图片]");
			break;
		case "video":

			// Video frame taken as a MICRO_KIND thumbnail with 180 and 120 passed as the size.
			bmp = Utils.getVideoThumbnail(uploadAttachment.localUrl, 180, 120, MediaStore.Images.Thumbnails.MICRO_KIND);
			ivh.mTvType.setText("[视频]");
			break;
		}

		// 显示缩略图
		if (Optional.fromNullable(bmp).isPresent()) {
			// When no bitmap was produced, the thumbnail view is cleared.
			ivh.mIvThumbnail.setImageBitmap(bmp);
		} else {
			ivh.mIvThumbnail.setImageBitmap(null);
		}

		// 显示上传内容
		if (!Strings.isNullOrEmpty(uploadAttachment.content)) {
			ivh.mTvProgress.setText(uploadAttachment.content);
		} else {
			// Cleared explicitly so a reused row does not keep the previous item's status text.
			ivh.mTvProgress.setText("");
		}
		
		// 删除该项文件
		ivh.mIvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Uses the position captured when this row was bound; once removed, the item no
				// longer matches in getCurrentUA, so its upload is treated as cancelled.
				removeData(position);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// The item keeps a reference to its current status view and the view is tagged with the
		// item; showProgress compares the two to detect that the row now shows something else.
		uploadAttachment.tvProgress = ivh.mTvProgress;
		ivh.mTvProgress.setTag(uploadAttachment);
		// 尚未上传
		if (Strings.isNullOrEmpty(uploadAttachment.key)) {
			uploadToQiniu(uploadAttachment);
		}
	}

	/**
	 * 上传文件到Qiniu
	 * 
	 * @param ua
	 *            附件数据源
	 */
	private void uploadToQiniu(UploadAttachment ua) {
		// 生成七牛资源ID
		final String key = UUID.randomUUID().toString().replace("-", "");
		// Assigned before put so the callbacks below can find this item by key in the list.
		ua.key = key;
		// 上传到七牛
		mULManager.put(ua.localUrl, key, mQnToken, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {

				// Looked up again rather than captured, so an item removed in the meantime yields
				// null and the result is dropped.
				UploadAttachment ua = getCurrentUA(key);

				if (Optional.fromNullable(ua).isPresent()) {
					// 上传成功，更改状态
					if (info.isOK()) {
						// On success the attachment's contentUrl becomes the uploaded key, and
						// content records the status so a later rebind shows it.
						ua.attachment.contentUrl = key;
						ua.content = "上传成功";
						
						showProgress(ua, "上传成功");
					} else {
						// 上传失败
						ua.content = "上传失败";
						showProgress(ua, "上传失败");
					}
				}
			}
		}, new UploadOptions(null, "video".equals(ua.type) ? URLConnection.guessContentTypeFromName(ua.localUrl) : "image/jpeg", false, new UpProgressHandler() {

			@Override
			public void progress(String key, double percent) {
				// percent runs from 0 to 1 and is truncated, e.g. 0.456 becomes 45 and is shown as
				// "已上传: 45%".
				int prgs = (int) (100 * percent);
				
				UploadAttachment ua = getCurrentUA(key);
				// 附件可能已被移除
				if (Optional.fromNullable(ua).isPresent()) {
					showProgress(ua, String.format("已上传: %1$d%%", prgs));
				}
			}
		}, new UpCancellationSignal() {

			@Override
			public boolean isCancelled() {
				UploadAttachment ua = getCurrentUA(key);
				// Missing from the list counts as cancelled, so removing a row stops its upload;
				// otherwise the item's own isCancel flag decides.
				return Optional.fromNullable(ua).isPresent() ? ua.isCancel : true;
			}
		}));
	}
	
	/**
	 * 按资源ID查找附件对象
	 * @param key 七牛资源ID
	 * @return 找不到时返回null
	 */
	private UploadAttachment getCurrentUA(String key) {
		UploadAttachment ua = null;
		
		List<UploadAttachment> uaList = getList();
		for (UploadAttachment uploadAttachment : uaList) {
			// Items without a key yet simply do not match.
			if (key.equals(uploadAttachment.key)) {
				ua = uploadAttachment;
				
				break;
			}
		}
		
		return ua;
	}

	private void showProgress(UploadAttachment ua, String text) {
		TextView tv = (TextView) ua.tvProgress;
		// The row view may now be showing another item.
		if (tv != null && tv.getTag() == ua) {
			tv.setText(text);
		}
	}

	private class ItemViewHolder extends ViewHolder {
		ImageView mIvThumbnail;
		TextView mTvType;
		TextView mTvProgress;
		ImageView mIvCancel;
	}
}
