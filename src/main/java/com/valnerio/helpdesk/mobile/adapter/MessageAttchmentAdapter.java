/*
 * Shows a message's attachments as list rows that each hold one ImageView, choosing the icon and
 * the tap action from the attachment's content type. MP4 rows open VideoPlayer, JPEG and PNG rows
 * show a 400x400 thumbnail and open PicturesBrowseImageActivity, AMR rows play through a shared
 * RecordPlayClickListener, and every other type is handed to ACTION_VIEW. Each tap handler prefers
 * the attachment's local path and otherwise uses a remote address built by
 * assemblePicturesDownloadUrl from the client host and the content URL. The adapter keeps its own
 * list, which the constructor and reloadAttachmentAdapter refill.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.image.utils.ImageResizer;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.ixrivia.network.core.NetWorkSendRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageAttchmentAdapter extends BaseAdapter {

	private BaseActivity mBaseActivity;
	/**
	 * Holds its own list, filled with addAll, so later changes to the caller's list appear only
	 * after a reload.
	 */
	private List<Attachment> mAttachments = new ArrayList<Attachment>();
	private ImageFetcher mImageFetcher;
	private NetWorkSendRequest mNetWorkRequest;
	private LayoutInflater mInflater;
	/**
	 * One listener serves every audio row, and each tap sets that row's attachment and ImageView
	 * on it before starting playback.
	 */
	private RecordPlayClickListener mRecordPlay;

	public MessageAttchmentAdapter(BaseActivity baseActivity,
			ImageFetcher imageFetcher, NetWorkSendRequest netWorkRequest,
			List<Attachment> attachments) {

		this.mBaseActivity = baseActivity;
		this.mImageFetcher = imageFetcher;
		this.mNetWorkRequest = netWorkRequest;

		// A null or empty list leaves the adapter with zero rows.
		if (Optional.fromNullable(attachments).isPresent()
				&& attachments.size() > 0) {
			this.mAttachments.addAll(attachments);

		}
		this.mInflater = LayoutInflater.from(mBaseActivity);
		mRecordPlay = new RecordPlayClickListener(mBaseActivity,
				mNetWorkRequest);

	}

	/**
	 * The list is cleared first, so a null argument empties the adapter. This method does not call
	 * notifyDataSetChanged, so the list only redraws once the caller does.
	 */
	public void reloadAttachmentAdapter(List<Attachment> attachments) {

		this.mAttachments.clear();

		if (Optional.fromNullable(attachments).isPresent()
				&& attachments.size() > 0) {
			this.mAttachments.addAll(attachments);

		}

	}

	@Override
	public int getCount() {
		return this.mAttachments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mAttachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change when rows are reloaded or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MessageAttchmentViewHolder viewHolder = null;
		// Recycled rows reuse the holder stored in the view's tag. Each branch below sets a new
		// click listener, so a recycled row never keeps a previous attachment's action.
		if (convertView == null) {
			viewHolder = new MessageAttchmentViewHolder();
			view = this.mInflater.inflate(R.layout.item_chat_message_attchment,
					parent, false);
			viewHolder.attchmentButton = (ImageView) view
					.findViewById(R.id.chart_mesage_attchment);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (MessageAttchmentViewHolder) view.getTag();
		}

		// Content types are matched exactly and case-sensitively. For example, "image/gif" or
		// "IMAGE/PNG" falls through to the generic ACTION_VIEW branch.
		final Attachment attachment = this.mAttachments.get(position);

		// 显示视频
		if ("video/mp4".equals(attachment.getContentType())) {
			viewHolder.attchmentButton
					.setImageResource(R.drawable.chart_message_video);
			startChartMessageWithVideo(viewHolder, attachment);
		}

		// 显示图片 JPG 和PNG格式
		else if ("image/jpeg".equals(attachment.getContentType())
				|| "image/png".equals(attachment.getContentType())) {
			showChartMessageWithImage(viewHolder, attachment);
		}

		// 显示语音 AMR 格式
		else if ("audio/amr".equals(attachment.getContentType())) {
			viewHolder.attchmentButton.setScaleType(ScaleType.CENTER_INSIDE);
			// 设置语音播放的对话框内容
			if (attachment.getBelongId() == 0) {
				viewHolder.attchmentButton
						.setImageResource(R.drawable.voice_right);
			} else {
				viewHolder.attchmentButton
						.setImageResource(R.drawable.voice_left);
			}
			// This final copy lets the click handler pass this row's ImageView to the shared
			// listener.
			final ImageView image = viewHolder.attchmentButton;
			viewHolder.attchmentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mRecordPlay.setRecordPlayData(attachment, image);
					mRecordPlay.start();
				}
			});
		} else {
			// 其他文件
			viewHolder.attchmentButton
					.setImageResource(R.drawable.chart_message_other);
			viewHolder.attchmentButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Uri uri;
					// A local path becomes a file URI. Otherwise, when there is no content URL
					// either, the built address is empty and the tap does nothing.
					if (!Strings.isNullOrEmpty(attachment.getLocalUrl())) {
						uri = Uri.fromFile(new File(attachment.getLocalUrl()));
					} else {
						String imageUrl = assemblePicturesDownloadUrl(attachment
								.getContentUrl());
						if (Strings.isNullOrEmpty(imageUrl)) {
							return;
						}
						uri = Uri.parse(imageUrl);
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// When no installed app can handle the URI, the tap is ignored instead of
					// crashing.
					try {
						mBaseActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed application can open this attachment.
					}
				}

			});
		}
		return view;
	}

	/*
	 * 对视频进行播放
	 */
	private void startChartMessageWithVideo(
			MessageAttchmentViewHolder viewHolder, final Attachment attachment) {
		// 直接进行点击的事件监听
		viewHolder.attchmentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The player receives the local path if one is set, else the remote address. When
				// both are missing, the extra holds an empty string.
				String videoUrl = null;
				if (!Strings.isNullOrEmpty(attachment.getLocalUrl())) {
					// 来源于本地
					videoUrl = attachment.getLocalUrl();
				} else {
					// 远程下载
					videoUrl = assemblePicturesDownloadUrl(attachment
							.getContentUrl());
				}
				// 设置信息跳转 传递一个url地址给播放器
				Intent intent = new Intent(mBaseActivity, VideoPlayer.class);
				intent.putExtra("url", videoUrl);
				mBaseActivity.startActivity(intent);
			}
		});
	}

	/*
	 * 显示消息对话框中的图像部分
	 */
	private void showChartMessageWithImage(
			MessageAttchmentViewHolder viewHolder, final Attachment attachment) {
		// A null attachment leaves the row's image and listener as they were.
		if (!Optional.fromNullable(attachment).isPresent()) {
			return;
		}
		// A local file is decoded here inside getView at 400x400, while a remote image is loaded
		// through the ImageFetcher.
		if (!Strings.isNullOrEmpty(attachment.getLocalUrl())) {
			// 加载本地文件
			viewHolder.attchmentButton.setImageBitmap(ImageResizer
					.decodeSampledBitmapFromFile(attachment.getLocalUrl(), 400,
							400, null));
		} else {
			// 远程下载
			showImageView(assemblePicturesDownloadUrl(attachment
					.getContentUrl()), viewHolder.attchmentButton, 400, 400);
		}
		viewHolder.attchmentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mBaseActivity,
						PicturesBrowseImageActivity.class);
				String imageUrl = null;
				if (!Strings.isNullOrEmpty(attachment.getLocalUrl())) {
					// 来源于本地
					imageUrl = attachment.getLocalUrl();
				} else {
					// 远程下载
					imageUrl = assemblePicturesDownloadUrl(attachment
							.getContentUrl());
				}
				// The browser receives the same local-or-remote choice as the thumbnail above.
				intent.putExtra("imageUrl", imageUrl);
				mBaseActivity.startActivity(intent);
			}
		});
	}

	/**
	 * 异步加载网络图片
	 * 
	 * @param imageUrl
	 * @param imageView
	 * @param imageWIdth
	 * @param imageHeight
	 */
	private void showImageView(String imageUrl, ImageView imageView,
			int imageWIdth, int imageHeight) {
		// An empty address starts no load.
		if (!Strings.isNullOrEmpty(imageUrl)) {
			// The fetcher is shared, so its size and placeholder image are set again before every
			// load.
			this.mImageFetcher.setImageSize(imageWIdth, imageHeight);
			this.mImageFetcher.setLoadingImage(R.drawable.chart_message_image);
			this.mImageFetcher.loadImage(imageUrl, imageView);
		}

	}

	/**
	 * Passes the "/api/attachment/{contentUrl}" template and a one-entry map holding the content
	 * URL to ValidateUtility.replaceUrlExpression, then prefixes the client's host to the result.
	 * A null or empty content URL returns "" without building anything.
	 */
	private String assemblePicturesDownloadUrl(String contentUrl) {

		String picturesDownloadUrl = "";
		if (!Strings.isNullOrEmpty(contentUrl)) {

			Map<String, Object> picturesDownloadUrlMaps = ImmutableMap.of(
					"contentUrl", contentUrl);

			picturesDownloadUrl = mBaseActivity.getEweiHelpApplication()
					.getNetWorkHttpClient().getmNetWorkHttpClientHost()
					+ ValidateUtility.replaceUrlExpression(
							picturesDownloadUrlMaps,
							"/api/attachment/{contentUrl}");

		}

		return picturesDownloadUrl;
	}

	/**
	 * Stored as the row view's tag, so a recycled row can reach its ImageView without calling
	 * findViewById again.
	 */
	private class MessageAttchmentViewHolder {
		private ImageView attchmentButton;
	}

}
