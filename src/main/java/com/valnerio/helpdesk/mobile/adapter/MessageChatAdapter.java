/*
 * Backs a chat ListView of help-desk messages. It keeps the message list sorted by time and picks
 * one of eight row layouts for each message. The layout depends on the message type (2 image, 3
 * compound, 4 voice, anything else text) and on whether the belongId equals currentObjectId, and
 * rows are filled from cached child views. Binding also drives sending: the first bind of an
 * outgoing text, image or voice message with status 0 starts a request. Images and voice first
 * upload their local file to /api/upload.json and then post the comment, while text posts the
 * comment directly. The request callbacks set the status (1 sent, 2 failed, 3 read), re-sort and
 * refresh the list, and mSendingMessages stops a message from being submitted twice while its
 * request runs.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.db.dao.EweiDatabaseHelper;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.EweiChatMssage;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.image.utils.ImageResizer;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class MessageChatAdapter extends BaseListAdapter<EweiChatMssage> 
{
	/**
	 * View type ids returned by getItemViewType; they run 0 to 7 so they stay below the count of 8
	 * reported by getViewTypeCount, which ListView needs for row recycling.
	 */
	private final int TYPE_RECEIVER_TXT = 0;
	private final int TYPE_SEND_TXT = 1;
	private final int TYPE_SEND_IMAGE = 2;
	private final int TYPE_RECEIVER_IMAGE = 3;
	private final int TYPE_SEND_COMPOUND = 4;
	private final int TYPE_RECEIVER_COMPOUND = 5;
	private final int TYPE_SEND_VOICE = 6;
	private final int TYPE_RECEIVER_VOICE = 7;
	/**
	 * A message counts as outgoing when its belongId equals this value; it stays "0" because
	 * nothing here reassigns it.
	 */
	private String currentObjectId = "0";
	private NetWorkSendRequest mNetWorkRequest;
	private ImageFetcher mImageFetcher;
	private BaseActivity mContext;
	private EweiDatabaseHelper mEweiDatabaseHelper;
	/**
	 * Messages whose upload or comment request is in flight, compared by identity rather than
	 * equals. bindView may run many times for a row while its status is 0, and Set.add returning
	 * false stops a second request. Entries leave on failure or when the comment request answers.
	 */
	private final Set<EweiChatMssage> mSendingMessages = Collections.newSetFromMap(new IdentityHashMap<EweiChatMssage, Boolean>());

	/**
	 * The list goes to BaseListAdapter; the request sender, image fetcher and database helper are
	 * kept for later calls.
	 */
	public MessageChatAdapter(BaseActivity context, List<EweiChatMssage> list, NetWorkSendRequest mNetWorkRequest, ImageFetcher mImageFetcher, EweiDatabaseHelper mEweiDatabaseHelper) 
	{
		super(context, list);
		mContext = context;
		this.mNetWorkRequest = mNetWorkRequest;
		this.mImageFetcher = mImageFetcher;
		this.mEweiDatabaseHelper = mEweiDatabaseHelper;
	}
	
	/**
	 * Adds one message, then re-sorts the whole list by time before refreshing; a null message is
	 * ignored.
	 */
	public void setMessageChatAdapter(EweiChatMssage message)
	{
		Optional<EweiChatMssage> optional = Optional.fromNullable(message);
		if(optional.isPresent())
		{
			this.add(message);
			// sortedCopy returns a new list, so clearing the backing list afterwards keeps the
			// sorted entries.
			List<EweiChatMssage> msgList = sortList(getList());
			getList().clear();
			getList().addAll(msgList);
			this.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Batch form of setMessageChatAdapter: a null or empty list is ignored, otherwise all messages
	 * are added, then the list is sorted once and refreshed once.
	 */
	public void setListMessageChatAdapter(List<EweiChatMssage> list)
	{
		if(Optional.fromNullable(list).isPresent() && list.size() > 0)
		{
			this.addAll(list);
			List<EweiChatMssage> msgList = sortList(getList());
			getList().clear();
			getList().addAll(msgList);
			this.notifyDataSetChanged();	
		}
	}
	
	/**
	 * 按日期对得到的list进行排序
	 */
	public List<EweiChatMssage> sortList(List<EweiChatMssage> messageList) 
	{
		// Orders oldest first. Both times are formatted to whole seconds before
		// DateUtils.timeCompare sees them, so milliseconds play no part. Guava's sortedCopy is
		// stable, so pairs that compare as zero keep their current relative order, and the input
		// list itself is not reordered.
		Ordering<EweiChatMssage> byMessageOrdering = new Ordering<EweiChatMssage>() 
		{
			public int compare(EweiChatMssage leftMessage,EweiChatMssage rightMessage) 
			{
				String strLeftStart = DateUtils.dateToString(leftMessage.getMsgTime(), "yyyy-MM-dd HH:mm:ss");
				String strRightStart = DateUtils.dateToString(rightMessage.getMsgTime(), "yyyy-MM-dd HH:mm:ss");
				return DateUtils.timeCompare(strLeftStart, strRightStart);
			}
		};
		return byMessageOrdering.sortedCopy(messageList);
	}
	
	/**
	 * Within each message type the belongId picks the send or receive variant. For example, type 4
	 * from "0" gives TYPE_SEND_VOICE (6), and type 4 from any other id gives TYPE_RECEIVER_VOICE
	 * (7).
	 */
	public int getItemViewType(int position) 
	{
		EweiChatMssage msg = list.get(position);
		if (msg.getMsgType() == 2)
		{
			return msg.getBelongId().equals(currentObjectId) ? TYPE_SEND_IMAGE: TYPE_RECEIVER_IMAGE;
		}
		else if (msg.getMsgType() == 3)
		{
			return msg.getBelongId().equals(currentObjectId) ? TYPE_SEND_COMPOUND: TYPE_RECEIVER_COMPOUND;
		}
		else if (msg.getMsgType() == 4) 
		{
			return msg.getBelongId().equals(currentObjectId)? TYPE_SEND_VOICE : TYPE_RECEIVER_VOICE;
		} 
		else 
		{
			return msg.getBelongId().equals(currentObjectId)? TYPE_SEND_TXT : TYPE_RECEIVER_TXT;
		}
	}

	public int getViewTypeCount() 
	{
		return 8;
	}
	
	/**
	 * Inflates the layout matching getItemViewType for this position; compound messages use the
	 * location layouts. No parent is passed, so the root's XML layout attributes are not applied
	 * as layout params.
	 */
	private View createViewByType(EweiChatMssage message, int position)
	{
		int rootType = message.getMsgType();
		if (rootType == 2) 
		{
			return getItemViewType(position) == TYPE_RECEIVER_IMAGE? mInflater.inflate(R.layout.item_chat_received_image, null): mInflater.inflate(R.layout.item_chat_sent_image, null);
		} 
		else if (rootType == 3) 
		{
			return getItemViewType(position) == TYPE_RECEIVER_COMPOUND? mInflater.inflate(R.layout.item_chat_received_location, null): mInflater.inflate(R.layout.item_chat_sent_location, null);
		} 
		else if (rootType == 4) 
		{
			return getItemViewType(position) == TYPE_RECEIVER_VOICE? mInflater.inflate(R.layout.item_chat_received_voice, null): mInflater.inflate(R.layout.item_chat_sent_voice, null);
		} 
		else 
		{
			return getItemViewType(position) == TYPE_RECEIVER_TXT? mInflater.inflate(R.layout.item_chat_received_message, null): mInflater.inflate(R.layout.item_chat_sent_message, null);
		}
	}

	/**
	 * convertView comes from the ListView's recycler for the same view type, so its layout matches
	 * the message and only new rows are inflated. Because rows are reused, visibility and text are
	 * set again on each bind instead of relying on layout defaults.
	 */
	public View bindView(int position, View convertView, ViewGroup parent) 
	{
		final EweiChatMssage item = list.get(position);

		if (convertView == null)
		{
			convertView = createViewByType(item, position);
		}

		// Lookups go through the per-row cache in ViewHolder, so findViewById runs once per found
		// id per row view; an id the layout lacks gives null.
		ImageView ivAvatar = ViewHolder.get(convertView, R.id.iv_avatar);
		ImageView ivFailResend = ViewHolder.get(convertView,R.id.iv_fail_resend);
		TextView tvSendStatus = ViewHolder.get(convertView, R.id.tv_send_status);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
		TextView tvMessage = ViewHolder.get(convertView, R.id.tv_message);
		ImageView ivPicture = ViewHolder.get(convertView, R.id.iv_picture);
		ProgressBar progressLoad = ViewHolder.get(convertView,R.id.progress_load);
		TextView tvCompound = ViewHolder.get(convertView,R.id.tv_compound_message);
		final ImageView ivVoice = ViewHolder.get(convertView,R.id.iv_voice);
		TextView tvVoiceLength = ViewHolder.get(convertView,R.id.tv_voice_length);
		
		String userAvatar = item.getBelongAvatar();
		// The else branch matters for recycled rows: without it, a row reused for a message with
		// no avatar would keep the previous sender's picture.
		if(userAvatar != null && !userAvatar.equals(""))
		{
			showImageView(userAvatar, ivAvatar, 200, 200);				
		}
		else
		{
			ivAvatar.setImageResource(R.drawable.head);
		}
		tvTime.setText(TimeUtil.getCurrentTime(item.getMsgTime().getTime()));	
		// Status display for outgoing text, compound and voice rows; outgoing images get the same
		// handling inside dealWithImage. Statuses 1 and 3 differ only in their label, and voice
		// rows show their duration instead of a label.
		if (getItemViewType(position) == TYPE_SEND_TXT || getItemViewType(position) == TYPE_SEND_COMPOUND || getItemViewType(position) == TYPE_SEND_VOICE) 
		{			
			if (item.getStatus() == 1) 
			{
				progressLoad.setVisibility(View.INVISIBLE);
				ivFailResend.setVisibility(View.INVISIBLE);
				if (item.getMsgType() == 4) 
				{
					tvSendStatus.setVisibility(View.GONE);
					tvVoiceLength.setVisibility(View.VISIBLE);
				} 
				else
				{
					tvSendStatus.setVisibility(View.VISIBLE);
					tvSendStatus.setText("已发送");
				}
			} 
			else if (item.getStatus() == 2) 
			{
				progressLoad.setVisibility(View.INVISIBLE);
				ivFailResend.setVisibility(View.VISIBLE);
				tvSendStatus.setVisibility(View.INVISIBLE);
				if (item.getMsgType() == 4) 
				{
					tvVoiceLength.setVisibility(View.GONE);
				}
			} 
			else if (item.getStatus() == 3) 
			{
				progressLoad.setVisibility(View.INVISIBLE);
				ivFailResend.setVisibility(View.INVISIBLE);
				if (item.getMsgType() == 4) 
				{
					tvSendStatus.setVisibility(View.GONE);
					tvVoiceLength.setVisibility(View.VISIBLE);
				} 
				else
				{
					tvSendStatus.setVisibility(View.VISIBLE);
					tvSendStatus.setText("已阅读");
				}
			}
			else if(item.getStatus() == 0)
			{
				// Status 0 is a pending send: the progress bar shows and the first bind starts the
				// request. Voice uploads its file first, and text (type 1) posts the comment
				// directly. A compound message only shows progress and starts nothing here.
				// Because of the && order, a non-voice message only enters mSendingMessages when
				// it is text.
				progressLoad.setVisibility(View.VISIBLE);
				ivFailResend.setVisibility(View.INVISIBLE);
				tvSendStatus.setVisibility(View.INVISIBLE);
				if(item.getMsgType() == 4)
				{
					tvVoiceLength.setVisibility(View.GONE);
					if(mSendingMessages.add(item)) uploadAttachment(item, "audio/amr");
				}
				else if(item.getMsgType() == 1 && mSendingMessages.add(item))
				{
					addReplyWorkOrderRequestParams(item);
				}
			}
		}	
		
		// For unsent images and voice this content is a local file path; after a successful upload
		// it is cleared to an empty string and the attachment list holds the server copy.
		final String text = item.getContent().getContent();	
		switch (item.getMsgType()) 
		{
			case 1:// 文本消息
				SpannableString spannableString = FaceTextUtils.toSpannableString(mContext, text);
				tvMessage.setText(spannableString);
				break;
			case 2:// 图片消息
				dealWithImage(position, progressLoad, ivFailResend, tvSendStatus, ivPicture, item);
				// Opens the picture browser with the local path while the content is non-empty,
				// otherwise with the first attachment's download URL; with neither, the extra is
				// an empty string. The check uses the text captured at bind time, while the path
				// is read again at click time.
				ivPicture.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						String imageUrl = "";
						Intent intent = new Intent(mContext, PicturesBrowseImageActivity.class);
						if(!Strings.isNullOrEmpty(text))
						{
							imageUrl = item.getContent().getContent();
						}
						else
						{
							if(Optional.fromNullable(item.getContent().getAttachments()).isPresent() && item.getContent().getAttachments().size() > 0)
							{
								imageUrl = assemblePicturesDownloadUrl(item.getContent().getAttachments().get(0).getContentUrl());
							}
						}
						intent.putExtra("imageUrl", imageUrl);
						mContext.startActivity(intent);
					}
				});
				break;
			case 3:// 混合消息
				tvCompound.setText(text);
				break;
			case 4: // 语音消息
			{
				// Received voice rows make the length view visible but get no text here; only
				// outgoing rows with status 1 or 3 fill it in, and other outgoing statuses hide
				// it.
				if(text != null && !text.equals(""))
				{
					String time;
					tvVoiceLength.setVisibility(View.VISIBLE);
					String content = item.getContent().getContent();
					if (item.getBelongId().equals(currentObjectId)) 
					{
						if (item.getStatus() == 3 || item.getStatus() == 1) 
						{
							tvVoiceLength.setVisibility(View.VISIBLE);
							// 内容以 & 分隔，第三段为语音时长
							time = content.split("&")[2];
							// Example: content "x&y&12" splits into three parts and the row shows
							// 12''.
							tvVoiceLength.setText(time + "''");
						} 
						else 
						{
							tvVoiceLength.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			break;
			default:
				break;
		}
		return convertView;
	}
	
	/**
	 * ***********************处理图片消息********************************<br/>
	 */
	private void dealWithImage(int position, ProgressBar progressLoad, ImageView ivFailResend, TextView tvSendStatus, ImageView ivPicture, EweiChatMssage item )
	{
		// Only outgoing images carry a status. They are shown from the local file, with 400x400 as
		// the requested size, while the content still holds the path. Once the upload has cleared
		// the content, they load from the first attachment's server URL. Incoming images always
		// use the first attachment, and nothing is loaded when there is none.
		String text = item.getContent().getContent();
		if (getItemViewType(position) == TYPE_SEND_IMAGE)
		{
			if(item.getStatus() == 0)
			{
				progressLoad.setVisibility(View.VISIBLE);
				ivFailResend.setVisibility(View.INVISIBLE);
				tvSendStatus.setVisibility(View.INVISIBLE);
				// Set.add prevents a second upload when the row is bound again before the first
				// one finishes; the MIME type sent is always image/png here.
				if(mSendingMessages.add(item)) uploadAttachment(item, "image/png");
			}
			else if(item.getStatus() == 1)
			{
				progressLoad.setVisibility(View.INVISIBLE);
				ivFailResend.setVisibility(View.INVISIBLE);
				tvSendStatus.setVisibility(View.VISIBLE);
				tvSendStatus.setText("已发送");
			}
			else if(item.getStatus() == 2)
			{
				progressLoad.setVisibility(View.INVISIBLE);
				ivFailResend.setVisibility(View.VISIBLE);
				tvSendStatus.setVisibility(View.INVISIBLE);
			}
			else if(item.getStatus() == 3)
			{
				progressLoad.setVisibility(View.INVISIBLE);
				ivFailResend.setVisibility(View.INVISIBLE);
				tvSendStatus.setVisibility(View.VISIBLE);
				tvSendStatus.setText("已阅读");
			}
			if(!Strings.isNullOrEmpty(text))
			{
				ivPicture.setImageBitmap(ImageResizer.decodeSampledBitmapFromFile(item.getContent().getContent(), 400, 400, null));
			}
			else
			{
				String imageUrl = "";
				if(Optional.fromNullable(item.getContent().getAttachments()).isPresent() && item.getContent().getAttachments().size() > 0)
				{
					imageUrl = assemblePicturesDownloadUrl(item.getContent().getAttachments().get(0).getContentUrl());
					showImageView(imageUrl, ivPicture, 400, 400);	
				}
			}
		}
		else
		{
			if(Optional.fromNullable(item.getContent().getAttachments()).isPresent() && item.getContent().getAttachments().size() > 0)
			{
				String imageUrl = "";
				imageUrl = assemblePicturesDownloadUrl(item.getContent().getAttachments().get(0).getContentUrl());
				showImageView(imageUrl, ivPicture, 400, 400);	
			}
		}
	
	}
	
	/**
	 * ****************************上传附件********************************<br/>
	 */
	private void uploadAttachment(final EweiChatMssage message, String contentType)
	{
		// A null content means there is no file path, so no request is made.
		Optional<String> optional = Optional.fromNullable(message.getContent().getContent());
		if(optional.isPresent())
		{
			// Multipart fields: the content type chosen by the caller (image/png or audio/amr) and
			// the file itself.
			NetWorkRequestParams params = new NetWorkRequestParams();
			params.put("content_type", contentType);
			
			try 
			{
				// If the file cannot be opened, no request goes out and the message is marked failed.
				params.put("file", new File(message.getContent().getContent()));
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				mSendingMessages.remove(message);
				message.setStatus(2);
				return;
			}
			
			// On transport failure the message is marked failed (2), released from
			// mSendingMessages, and the list is refreshed so the resend icon appears.
			mNetWorkRequest.post("/api/upload.json", params, new NetAsynHttpRequestCallBack()
			{
				@Override
				public NetWorkAnalyticalParameters getAnalyticalParameters(String url) 
				{
					return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,mContext,url);
				}

				@Override
				public void sendFailureMessage(int statusCode,Header[] header, byte[] responseBody, Throwable error) 
				{
					mSendingMessages.remove(message);
					message.setStatus(2);
					notifyDataSetChanged();
				}

				@Override
				public void sendSuccessMessage(int statusCode,NetWorkAnalyticalParameters analyticalParameters, Header[] header, Object result) 
				{		
					// A null result leaves both the status and mSendingMessages unchanged.
					Optional<Object> object = Optional.fromNullable(result);
					if(object.isPresent())
					{
						TypeToken<ResultCodeObject<Map<String,Object>>> typeToken = new TypeToken<ResultCodeObject<Map<String,Object>>>() {};
						ResultCodeObject<Map<String,Object>> returnObject = GJsonManagement.getInstance().fromJson(result.toString(), typeToken);
						boolean flag = Optional.fromNullable(returnObject).isPresent(); 
						
						// A status string of "0" marks success; anything else marks the message
						// failed and releases it.
						if(flag && returnObject.getStatus().equals("0"))
						{
							Attachment ea = new Attachment();
							// The id goes through Double.parseDouble because a number held as
							// Object may print as "42.0"; both "42" and "42.0" give 42.
							ea.setId((int) Double.parseDouble(returnObject.getResult().get("id").toString()));
							ea.setContentUrl(returnObject.getResult().get("contentUrl").toString());
							ea.setFileName(returnObject.getResult().get("fileName").toString());
							message.getContent().getAttachments().add(ea);
							// Clearing the content switches later binds to the attachment URL and
							// leaves an empty content in the comment JSON. The comment is then
							// posted, and the message stays in mSendingMessages until that request
							// ends.
							message.getContent().setContent("");
							addReplyWorkOrderRequestParams(message);
						}
						else
						{
							mSendingMessages.remove(message);
							message.setStatus(2);
						}
					}
				}	
			});
		}
	}
	
	/**
	 * ****************************提交回复***********************************<br/>
	 */
	private void addReplyWorkOrderRequestParams(final EweiChatMssage message)
	{
		// The whole content object, including any attachment added by the upload, is serialized to
		// JSON as the comment parameter.
		NetWorkRequestParams params = new NetWorkRequestParams("comment", GJsonManagement.getInstance().toJson(message.getContent(), false));
		params.setUseExistingJsonStreamer(true);
		
		mNetWorkRequest.post("/api/ticket_comment.json", params, new NetAsynHttpRequestCallBack()
		{
			@Override
			public NetWorkAnalyticalParameters getAnalyticalParameters(String url) 
			{
				return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,mContext,url);
			}

			@Override
			public void sendFailureMessage(int statusCode,Header[] header, byte[] responseBody, Throwable error) 
			{
				mSendingMessages.remove(message);
				message.setStatus(2);
				notifyDataSetChanged();
			}

			@Override
			public void sendSuccessMessage(int statusCode,NetWorkAnalyticalParameters analyticalParameters, Header[] header, Object result) 
			{		
				Optional<Object> object = Optional.fromNullable(result);
				if(object.isPresent())
				{
					TypeToken<ResultCodeObject<Map<String,Object>>> typeToken = new TypeToken<ResultCodeObject<Map<String,Object>>>() {};
					ResultCodeObject<Map<String,Object>> returnObject = GJsonManagement.getInstance().fromJson(result.toString(), typeToken);
					boolean flag = Optional.fromNullable(returnObject).isPresent(); 
					
					// On success the server's id and creation time replace the local ones and the
					// status becomes sent (1).
					if(flag && returnObject.getStatus().equals("0"))
					{
						message.setStatus(1);
						message.getContent().setId((int)Double.parseDouble(returnObject.getResult().get("id").toString()));
						// The format has no seconds field, so the time lands on a whole minute.
						// For example, a reply at 10:15 becomes 10:15:00 and may now sort before a
						// local message stamped 10:15:20, so the list is re-sorted below.
						message.setMsgTime(TimeUtil.stringToDate(returnObject.getResult().get("createdAt").toString(), "yyyy-MM-dd HH:mm"));
					}
					else
					{
						message.setStatus(2);
					}
					// The message is released whether or not the server accepted the comment, then
					// the list is re-sorted because its time may have changed.
					mSendingMessages.remove(message);
					List<EweiChatMssage> msgList = sortList(getList());
					getList().clear();
					getList().addAll(msgList);
					MessageChatAdapter.this.notifyDataSetChanged();
				}
			}	
		});
	}
	
	/**
	 * ****************************异步显示图片***********************************<br/>
	 */
	private void showImageView(String userAvatar, ImageView imageView, int width, int height)
	{
		// The fetcher is shared, so its size is set right before each load; a null or empty URL
		// loads nothing and leaves the view as it is.
		if(!Strings.isNullOrEmpty(userAvatar))
		{
			mImageFetcher.setImageSize(width, height);
			mImageFetcher.loadImage(userAvatar, imageView);
		}
	}
	
	/**
	 * ****************************处理下载地址********************************<br/>
	 */
	private String assemblePicturesDownloadUrl(String contentUrl)
	{
		// A null or empty contentUrl gives an empty string, which showImageView then skips.
		if(Strings.isNullOrEmpty(contentUrl))
		{
			return "";
		}

		Map<String, Object> maps = ImmutableMap.<String, Object>of("contentUrl", contentUrl);
		// Prefixes the host of the application's HTTP client to the attachment path, with the
		// {contentUrl} placeholder given the value from the map.
		return mContext.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost() + ValidateUtility.replaceUrlExpression(maps, "/api/attachment/{contentUrl}");
	}

	/**
	 * Caches each row's child views in the row's tag, so the tag must not be used for anything
	 * else on these views.
	 */
	private static class ViewHolder 
	{
		/** SparseArray是android里为<Interger,Object>这样的Hashmap而专门写的类。目的是提高效率，其核心是折半查找函数(binarySearch) */
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) 
		{
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) 
			{
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			// A null from findViewById is also stored, but SparseArray.get returns null for it
			// again, so a missing id is looked up on every call.
			View childView = viewHolder.get(id);
			if (childView == null) 
			{
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
