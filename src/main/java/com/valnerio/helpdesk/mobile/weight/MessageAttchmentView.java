/*
 * Renders a message's attachments as child views, one inflated item per attachment, choosing icon,
 * label and tap action by MIME content type. setMessageAttchmentViewData must run first: it stores
 * the host activity and builds the voice player, and every image load and tap handler relies on
 * that activity. setmAttachmentViewWithLinearLayout then rebuilds the children. Images and videos
 * prefer a local file path and otherwise use a download URL built from the content URL and the
 * HTTP client host.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Picasso;
import com.ixrivia.network.core.NetWorkSendRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageAttchmentView extends LinearLayout{
	
	//宿主Activity，用于加载图片和启动页面
	private BaseActivity mBaseActivity;
	
	//用于缓存图片
	private ImageFetcher mImageFetcher;
	//网络请求
	private NetWorkSendRequest mNetWorkRequest;
	//数据模型
	private List<Attachment> mAttachments=new ArrayList<Attachment>();
	
	/**
	 * Shared voice player, created in setMessageAttchmentViewData and reused for every audio item.
	 * Each tap rebinds it to the tapped attachment and its icon before starting.
	 */
	private RecordPlayClickListener mRecordPlay; 
	
	public MessageAttchmentView(Context context) {
		super(context);
	}

	public MessageAttchmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置附件Message数据
	 * @param baseActivity
	 * @param imageFetcher
	 * @param netWorkRequest
	 */
	public void setMessageAttchmentViewData(BaseActivity baseActivity,ImageFetcher imageFetcher,NetWorkSendRequest netWorkRequest){
		this.mBaseActivity=baseActivity;
		this.mImageFetcher=imageFetcher;
		this.mNetWorkRequest=netWorkRequest;
		
		mRecordPlay=new RecordPlayClickListener(mBaseActivity, mNetWorkRequest);
	}

	
	/**
	 * 生成一个Item
	 */
	private View createViewWithImage(){
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_message_attchment_view, null);
		inflate.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return inflate;
	}
	
	/**
	 *  设置Attachment数据
	 */
	public void setmAttachmentViewWithLinearLayout(List<Attachment> value){
		// The stored list is never cleared, so each call appends the new items and then redraws
		// every attachment collected so far. A null or empty argument just redraws the existing
		// ones.
		if(Optional.fromNullable(value).isPresent()){
			if(value.size()>0){
				this.mAttachments.addAll(value);
			}
		}
		
		removeAllViews();
		
		for(final Attachment attachment:mAttachments){
			View attchmentView=createViewWithImage();
			/*背景图片*/
			ImageView backImageView=(ImageView) attchmentView.findViewById(R.id.back_message_view);
			/*Attahment文件名*/
			TextView backTextView=(TextView) attchmentView.findViewById(R.id.attchment_text);
			
			// Content types are compared as exact strings, so any type other than these four,
			// including other image formats, takes the generic file branch.
			if("video/mp4".equals(attachment.getContentType())){
				backTextView.setVisibility(View.VISIBLE);
				backTextView.setText(attachment.getFileName());
				
				// A belongId of 0 picks one icon and any other value picks the receive variant.
				// The same rule is used for voice and generic files.
				if(attachment.getBelongId()==0){
					backImageView.setImageResource(R.drawable.chart_message_video);
				}else{
					backImageView.setImageResource(R.drawable.chart_message_video_receive);
				}
				
				//播放视频
				startChartMessageWithVideo(backImageView, attachment);
				
			}else if("image/jpeg".equals(attachment.getContentType())||"image/png".equals(attachment.getContentType())){
				//显示图片
				showChartMessageWithImage(backImageView, attachment);
				backTextView.setVisibility(View.GONE);
			}else if("audio/amr".equals(attachment.getContentType())){
				
				backTextView.setVisibility(View.GONE);
				
				if(attachment.getBelongId()==0){
					backImageView.setImageResource(R.drawable.voice_left);
				}else{
					backImageView.setImageResource(R.drawable.voice_right);
				}
				
				// The ImageView is copied into a final local because the anonymous click listener
				// below captures it.
				final ImageView image=backImageView;
                
				// For audio the tap target is the whole item view, while video and image items
				// listen on the icon only.
				attchmentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       mRecordPlay.setRecordPlayData(attachment, image);
                       mRecordPlay.start();
                    }
                });
			}else{
				//其他文件
				backTextView.setVisibility(View.VISIBLE);
				backTextView.setText(attachment.getFileName());
				
				if(attachment.getBelongId()==0){
					backImageView.setImageResource(R.drawable.chart_message_other);
				}else{
					backImageView.setImageResource(R.drawable.chart_message_other_receive);
				}
				
				attchmentView.setOnClickListener(new OnClickListener(){
                   @Override
                   public void onClick(View v) {
                		// Generic files always open by their remote download URL, never the local
                		// path, through any app that handles ACTION_VIEW.
                		Uri uri=Uri.parse(assemblePicturesDownloadUrl(attachment.getContentUrl()));
                		Intent intent=new Intent(Intent.ACTION_VIEW,uri); 
                		try{
                			mBaseActivity.startActivity(intent);
                		}catch(ActivityNotFoundException e){
                			// No app can open this attachment; ignore the tap.
                		}
                   }
			    });
			}
			
			addView(attchmentView);
		}
	}
	
	
	/**
	 * 显示视频
	 * @param attchmentView
	 * @param attachment
	 */
	private void startChartMessageWithVideo(ImageView attchmentView,final Attachment attachment){
		attchmentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				// A non-empty local path wins over the download URL. The chosen string is passed
				// to VideoPlayer as the url extra.
				if(!Strings.isNullOrEmpty(attachment.getLocalUrl())){
					url=attachment.getLocalUrl();
				}else{
					url=assemblePicturesDownloadUrl(attachment.getContentUrl());
				}
				
				Intent intent=new Intent(mBaseActivity,VideoPlayer.class);
				intent.putExtra("url", url);
				mBaseActivity.startActivity(intent);
			}
		});
	}
	
	/**
	 * 显示图片
	 * @param attchmentView
	 * @param attachment
	 */
	private void showChartMessageWithImage(ImageView attchmentView,final Attachment attachment){
		
		if(Optional.fromNullable(attachment).isPresent()){
			// The thumbnail is requested at half the stored size, with 400 used for any side that
			// comes out zero or negative. For example, 1080 by 720 becomes 540 by 360, and a width
			// of 1 becomes 0 and then 400. centerInside keeps the aspect ratio within that box.
			int width=attachment.getWidth()/2;
			int height=attachment.getHeight()/2;
		   
		    if(width<=0){
		    	width=400;
		    }
		    if(height<=0){
		    	height=400;
		    }
		    
			// Local files load with no placeholder or error image. Remote loads show the generic
			// image drawable while loading and on failure.
			if(!Strings.isNullOrEmpty(attachment.getLocalUrl())){
				Picasso.with(mBaseActivity).load(new File(attachment.getLocalUrl())).resize(width, height).centerInside().into(attchmentView);
			}else{
				Picasso.with(mBaseActivity).load(assemblePicturesDownloadUrl(attachment.getContentUrl())).placeholder(R.drawable.chart_message_image).error(R.drawable.chart_message_image).resize(width, height).centerInside().into(attchmentView);
			}
			
			attchmentView.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					// The full-screen viewer gets the same local-or-remote choice as the
					// thumbnail, passed as the imageUrl extra.
					Intent intent = new Intent(mBaseActivity,PicturesBrowseImageActivity.class);
					String imageUrl;
					if(!Strings.isNullOrEmpty(attachment.getLocalUrl())){
						imageUrl=attachment.getLocalUrl();
					}else{
						imageUrl=assemblePicturesDownloadUrl(attachment.getContentUrl());
					}
					intent.putExtra("imageUrl", imageUrl);
					mBaseActivity.startActivity(intent);
				}
			});
		}
	}
	
	//拼接附件下载地址
	private String assemblePicturesDownloadUrl(String contentUrl) {
        // A null or empty content URL yields an empty string rather than a bare host.
        if (Strings.isNullOrEmpty(contentUrl)) {
            return "";
        }
        // Otherwise the network client's host is prefixed to the /api/attachment/{contentUrl}
        // template after ValidateUtility fills it from the single contentUrl token.
        Map<String, Object> tokens = ImmutableMap.<String, Object> of("contentUrl", contentUrl);
        return mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()+ValidateUtility.replaceUrlExpression(tokens, "/api/attachment/{contentUrl}");
    }
}
