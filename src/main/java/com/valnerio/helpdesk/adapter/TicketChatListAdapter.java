/*
 * Renders each ChatLog of a ticket conversation as a row: a background chosen by whether the entry
 * is public, a header with avatar, name and time, and a content area rebuilt on every bind.
 * checkContentType picks the content form: an article card whose title and summary are fetched
 * over the network, nothing for operation entries, or text followed by one attachment view chosen
 * by MIME type. Remote attachment addresses are the provider domain, read once at construction,
 * followed by a path built by Utils.replaceURL. Click handlers open the image browser, video
 * player or web browser activity, or hand voice attachments to one shared RecordPlayClickListener.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.mobile.ui.workorder.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;
import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.mobile.entity.ChatLog;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * 工单回复列表适配器
 * 
 */
public class TicketChatListAdapter extends BaseListAdapter<ChatLog> {

	private BaseActivity mBaseActivity;
	/**
	 * Provider domain from shared preferences, used as the prefix for attachment and avatar
	 * addresses; empty if nothing is stored.
	 */
	private String mHost;
	private AsyncImageLoader mImageLoader;
	// 录音播放事件处理类
	private RecordPlayClickListener mRecordPlay;
	
	private static final String TAG = "TicketChatAdapter";

	/**
	 * 聊天内容类型
	 */
	public enum enum_chat_type {
		em_article,	// 文章链接
		em_operate,	// 系统回复
		em_composite;	// 复合类型
	}

	public TicketChatListAdapter(Context context) {
		super(context);
		// The context must be a BaseActivity; the cast throws for any other Context.
		mBaseActivity = ((BaseActivity) context);
		mImageLoader = new AsyncImageLoader();

		mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
		mRecordPlay = new RecordPlayClickListener(mBaseActivity, mBaseActivity.mNetWorkSendRequest);
	}

	@Override
	protected int getLayout() {
		return R.layout.listview_item_ticket_chatlog;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView) {
		ItemViewHolder ivh = new ItemViewHolder();

		// 获取列表项显示控件
		ivh.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_ticket_chat_head);
		ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_ticket_chat_name);
		ivh.mTvTime = (TextView) convertView.findViewById(R.id.tv_ticket_chat_time);
		ivh.mLLContent = (LinearLayout) convertView.findViewById(R.id.ll_ticket_chat_content);

		return ivh;
	}

	@Override
	protected void bindView(ViewHolder viewHolder, final ChatLog chatLog, int position) {
		ItemViewHolder ivh = (ItemViewHolder) viewHolder;

		// 标注是否处于隐私模式
		if (chatLog.isPublic) {
			// Public entries get the normal bubble background, non-public ones the privacy
			// background; both branches set it so recycled rows never keep the wrong one.
			ivh.mLLContent.setBackgroundResource(R.drawable.shape_ticket_reply_content_bk);
		} else {
			ivh.mLLContent.setBackgroundResource(R.drawable.shape_ticket_reply_content_privacy);
		}

		// 显示用户基本信息
		presentUserInfo(ivh, chatLog);

		// 显示会话内容
		presentContent(ivh, chatLog);
	}

	/**
	 * 显示用户基本信息
	 * @param ivh 此View元素的ViewHolder
	 * @param chatLog 聊天记录数据源
	 */
	private void presentUserInfo(ItemViewHolder ivh, ChatLog chatLog) {
		// 显示头像
		if (Optional.fromNullable(chatLog.user.photo).isPresent() && !Strings.isNullOrEmpty(chatLog.user.photo.contentUrl)) {
			// 下载头像
			loadImage(ivh.mRivHead, R.mipmap.head, chatLog.user.photo.contentUrl, false);
		} else {
			// Setting the default image explicitly replaces whatever avatar a recycled row was
			// showing.
			ivh.mRivHead.setImageResource(R.mipmap.head);
		}
		
		ivh.mTvName.setText(chatLog.user.name);
		ivh.mTvTime.setText(chatLog.createdAt);
	}

	/**
	 * 显示会话内容
	 * @param ivh
	 * @param chatLog
	 */
	private void presentContent(ItemViewHolder ivh, final ChatLog chatLog) {
		// Rows are reused, so earlier child views are dropped first; without this, content from
		// previous items would pile up in the same row.
		ivh.mLLContent.removeAllViews();

		View view;
		
		enum_chat_type ect = checkContentType(chatLog);
		switch (ect) {
		case em_article:
			// 显示文章标题
			view = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_article, null);
			// A network request is sent on every bind, and its response fills this freshly
			// inflated view; if the row is rebound first, the response lands in a view already
			// removed from the layout.
			getArticleDetail(chatLog.questionId.toString(), view);
			ivh.mLLContent.addView(view);
			break;
		case em_operate:
			// Operation entries leave the content area empty after the clear above.
			break;
		case em_composite:
			view = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_text, null);
			// 显示文本部分
			if (!Strings.isNullOrEmpty(chatLog.content)) {
				TextView tvContent = (TextView) view.findViewById(R.id.tv_ticket_reply_text);
				tvContent.setText(chatLog.content);
				
				ivh.mLLContent.addView(view);
			} 
			
			// 显示附件部分
			if(Optional.fromNullable(chatLog.attachment).isPresent()) {
				// Switching on a String throws on null, so an attachment present here must have a
				// contentType.
				switch (chatLog.attachment.contentType) {
				case "image/jpeg":
				case "image/png":
					view = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_pic, null);
					final RoundedImageView rivPic = (RoundedImageView) view.findViewById(R.id.riv_ticket_reply_pic);
					
					// 本地图片没有被删除
					if (!Strings.isNullOrEmpty(chatLog.attachment.localUrl)) {
						// A local file still present is decoded directly; only when localUrl is
						// empty is the remote copy fetched.
						Bitmap bmp = Utils.getSmallBitmap(chatLog.attachment.localUrl);
						rivPic.setImageBitmap(bmp);
					} else {
						// 下载缩略图
						loadImage(rivPic, R.mipmap.zhanweitu, chatLog.attachment.contentUrl, false);
					}
					
					// 添加事件处理，进入大图预览
					rivPic.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// 默认使用本地路径
							String url = chatLog.attachment.localUrl;
							
							// 查看高清大图
							if (!Strings.isNullOrEmpty(chatLog.attachment.contentUrl)) {
								// On click a non-empty contentUrl wins over the local path, so the
								// browser opens the server copy; with no contentUrl the local path
								// is passed.
								url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", chatLog.attachment.contentUrl);
							} 
							// 预览大图
							Intent intent = new Intent(mBaseActivity, PicturesBrowseImageActivity.class);
							intent.putExtra("imageUrl", url);
							mBaseActivity.startActivity(intent);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
					ivh.mLLContent.addView(view);
					
					break;
				case "video/mp4":
					view = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_video, null);
					// The video layout is looked up with the same view id as the picture layout.
					final RoundedImageView rivVideo = (RoundedImageView) view.findViewById(R.id.riv_ticket_reply_pic);
					
					// 本地视频没有被删除
					if (!Strings.isNullOrEmpty(chatLog.attachment.localUrl)) {
						Bitmap bmp = Utils.getVideoThumbnail(chatLog.attachment.localUrl, 180, 120, MediaStore.Images.Thumbnails.MICRO_KIND);
						rivVideo.setImageBitmap(bmp);
					} else {
						// 下载缩略图
						loadImage(rivVideo, R.mipmap.zhanweitu, chatLog.attachment.contentUrl, true);
					}
					
					// 添加事件处理，进入视频播放
					rivVideo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// 默认使用本地路径
							String url = chatLog.attachment.localUrl;
							
							// 查看高清视频
							if (!Strings.isNullOrEmpty(chatLog.attachment.contentUrl)) {
								url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", chatLog.attachment.contentUrl);
							} 
							// 预览视频
							Intent intent = new Intent(mBaseActivity, VideoPlayer.class);
							intent.putExtra("videoUrl", url);
							mBaseActivity.startActivity(intent);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
					ivh.mLLContent.addView(view);
					
					break;
				case "audio/amr":
					view = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_voice, null);
					final ImageView ivVoice = (ImageView) view.findViewById(R.id.iv_ticket_reply_voice_playback);
					TextView tvContent = (TextView) view.findViewById(R.id.tv_ticket_reply_text);
					tvContent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// The host, the attachment and this row's playback icon are handed
							// over together on each tap, since the listener is shared by all rows.
							mRecordPlay.setRecordPlayData(mHost, chatLog.attachment, ivVoice);
							mRecordPlay.start();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
					ivh.mLLContent.addView(view);
					break;
				// 其他格式文件显示文件名
				default:
					view = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_file, null);
					TextView tvTxtContent = (TextView) view.findViewById(R.id.tv_ticket_reply_text);
					tvTxtContent.setText(chatLog.attachment.fileName);
					
					// 点击查看文件详情
					tvTxtContent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							Intent intent = new Intent(mBaseActivity, ArticleDetailWebBrowserActivity.class);
							intent.putExtra("title", chatLog.attachment.fileName);
							
							// This address is passed to the browser activity as a relative path
							// with no mHost prefix.
							String url = Utils.replaceURL("/api/v1/attachments/{contentUrl}.json", chatLog.attachment.contentUrl);
							intent.putExtra("url", url);
							mBaseActivity.startActivity(intent);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
					
					ivh.mLLContent.addView(view);
					
					break;
				}
			}
			
			break;
		}
	}

	/**
	 * 获取文章的标题
	 */
	private void getArticleDetail(final String id, final View view) {
		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_ticket_reply_article_title);
		final TextView tvBody = (TextView) view.findViewById(R.id.tv_ticket_reply_article_body);
		final ImageView ivLink = (ImageView) view.findViewById(R.id.iv_ticket_reply_article_link);

		// The request asks only for the title and summary fields of the article.
		NetWorkRequestParams params = new NetWorkRequestParams("include_fields", "title,summary");
		
		String url = Utils.replaceURL("/api/v1/articles/{articleId}.json", id);
		mBaseActivity.mNetWorkSendRequest.get(url, params, new NetAsynHttpRequestCallBack() {

			@Override
			public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
				return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
						mBaseActivity, url);
			}

			@Override
			public void sendSuccessMessage(int returnCode, NetWorkAnalyticalParameters parame,
					Header[] headers, final Object data) {
				// A null body is ignored silently; a body whose parsed status is not "0" or cannot
				// be parsed shows the server's error description instead.
				if (Optional.fromNullable(data).isPresent()) {
					ResultCodeObject<Map<String, Object>> resultObject = mBaseActivity.parsingHttpResultToMap(data.toString());
					if (Optional.fromNullable(resultObject).isPresent() && resultObject.status.equals("0")) {
						// The same body is parsed a second time, now into a Question, to read
						// title and summary.
						final Question question = mBaseActivity.parsingHttpResultToT(data.toString(),Question.class);
						if(Optional.fromNullable(question).isPresent()) {
							tvTitle.setText(question.title);
							tvBody.setText(question.summary);
							
							// 显示文章内容
							ivLink.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									Intent intent = new Intent(mBaseActivity, ArticleDetailWebBrowserActivity.class);
									intent.putExtra("title", question.title);
									// The detail link is built from the article id passed in, not
									// from anything in the response.
									String url = Utils.replaceURL("/api/v1/articles/{id}/detail.json", id);
									intent.putExtra("url", url);
									mBaseActivity.startActivity(intent);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}
					} else {
						mBaseActivity.showHttpErrorDescription(data.toString());
					}
				}
			}

			@Override
			public void sendFailureMessage(int returnCode, Header[] headers,
					byte[] content, Throwable t) {
				// Any transport failure shows the generic network anomaly message; the row keeps
				// its inflated but unfilled article view.
				mBaseActivity.showNetworkAnomalyDescription();
			}
		});
	}
	
	/**
	 * 判断聊天内容类型
	 * @param chatLog 聊天内容
	 */
	private enum_chat_type checkContentType(ChatLog chatLog) {
		// 文章链接
		if (Optional.fromNullable(chatLog.questionId).isPresent()) {
			return enum_chat_type.em_article;
		//系统操作
		} else if (Optional.fromNullable(chatLog.operate).isPresent()) {
			return enum_chat_type.em_operate;
		//复合消息类型
		} else {
			return enum_chat_type.em_composite;
		}
	}

	/**
	 * 下载图片
	 * @param iv ImageView对象
	 * @param resId 显示默认图片
	 * @param contentUrl 远程图片资源定位
	 * @param isThumbnail 是否为缩略图
	 */
	private void loadImage(ImageView iv, int resId, String contentUrl, boolean isThumbnail) {
		// 拼接图片地址
		String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
		if (!Strings.isNullOrEmpty(url)) {
			// resId is the placeholder image passed to the loader, and isThumbnail is forwarded
			// unchanged.
			mImageLoader.showImageAsync(iv, url, resId, isThumbnail);
		}
	}

	private class ItemViewHolder extends ViewHolder {
		RoundedImageView mRivHead;
		TextView mTvName;
		TextView mTvTime;
		LinearLayout mLLContent;
	}
}
