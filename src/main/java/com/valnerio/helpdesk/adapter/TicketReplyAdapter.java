/*
 * Renders each ticket comment as a list row and drives the sending of comments that have not gone
 * out yet. bindView resets the send indicators, sets them from the comment's sendmsg code, fills
 * in user info and content, and then calls replyMessage. replyMessage moves an unsent comment to
 * the sending state, then either uploads its first attachment with the Qiniu UploadManager or
 * hands the comment straight to the OnListenSendMsg listener. A successful upload writes the
 * storage key into that attachment's contentUrl before the listener is notified. A failure sets
 * state 4 and shows the fail icon, whose resend dialog resets the state and runs replyMessage
 * again.
 */
package com.valnerio.helpdesk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnerio.helpdesk.mobile.ui.workorder.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.ConsultSessionHistory;
import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;
import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.audio.RecordPlayClickListener;
import com.valnerio.helpdesk.baidu.map.LocationShowActivity;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.image.AsyncImageLoader;
import com.valnerio.helpdesk.utility.TempFileManager;
import com.valnerio.helpdesk.utility.Utils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * getLayout and getViewHolder supply the row layout and its cached child views, and bindView fills
 * one row per TicketComment. The constructor casts the Context to BaseActivity, so the adapter
 * must be created from a BaseActivity or construction throws ClassCastException.
 */
public class TicketReplyAdapter extends BaseListAdapter<TicketComment> {

    private static final String TAG = "TicketReplyAdapter";

    /**
     * Used for inflating views, starting activities, issuing network requests, parsing responses
     * and showing error messages.
     */
    private BaseActivity mBaseActivity;
    private AsyncImageLoader mImageLoader;
    /**
     * Read once from the "provider_domain" preference with an empty default, and prefixed to
     * attachment paths for image loading, image browsing and video playback.
     */
    private String mHost;
    private UploadManager mULManager;
    /**
     * Read once from the "qiniu_token" preference with an empty default, and passed unchanged to
     * every upload.
     */
    private String mQnToken;
    /**
     * One player shared by all rows; each tap on a voice row reassigns its host, attachment and
     * icon before starting playback.
     */
    private RecordPlayClickListener mRecordPlay;

    /**
     * Callbacks that perform the actual send. Both receive the row's progress bar and fail icon so
     * the listener can update them when the send ends.
     */
    public interface OnListenSendMsg{
        /**
         * Called for a comment with no attachments as soon as it enters the sending state.
         */
        void onOnlySendMsg(TicketComment tc, ProgressBar pb, ImageView iv);
        /**
         * Called only after a successful upload, when the first attachment's contentUrl already
         * holds the upload key.
         */
        void onUploadQiniuCompleted(TicketComment tc, ProgressBar pb, ImageView iv);
    }

    private OnListenSendMsg mOnListenSendMsg;

    /**
     * When no listener is set, replyMessage still moves unsent comments to state 2 and shows the
     * progress bar, but it makes no listener call.
     */
    public void setOnListenSendMsg(OnListenSendMsg onListenSendMsg) {
        this.mOnListenSendMsg = onListenSendMsg;
    }

    /**
     * Content kinds picked by checkContentType; presentContent inflates a different layout for
     * each.
     */
    public enum enum_reply_type{
        em_chat,
        em_article,
        em_map,
        em_scan,
        em_composite
    }

    private class ItemViewHolder extends ViewHolder {
        RoundedImageView mRivHead;
        TextView mTvName;
        TextView mTvTime;
        LinearLayout mLLContent;
        ProgressBar mPbSendMsg;
        ImageView mIvSendFail;
        LinearLayout mLLDevice;
        TextView mTvModel;
        TextView mTvAddr;
    }

    /**
     * The preferences and the upload manager are read here only, so any later change to the host
     * or token is not picked up by an existing adapter.
     */
    public TicketReplyAdapter(Context context){
        super(context);
        mBaseActivity = (BaseActivity)context;
        mImageLoader = new AsyncImageLoader();
        mHost = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("provider_domain", "");
        mULManager = mBaseActivity.mEweiHelpDeskApplication.getUploadManager();
        mQnToken = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam("qiniu_token", "");
        mRecordPlay = new RecordPlayClickListener(mBaseActivity, mBaseActivity.mNetWorkSendRequest);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_ticket_reply;
    }

    /**
     * Looks up each child view once per inflated row, so bindView can reuse the references for
     * every comment bound to that row.
     */
    @Override
    protected ViewHolder getViewHolder(View convertView){
        ItemViewHolder itemViewHolder = new ItemViewHolder();

        itemViewHolder.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_ticket_reply_head);
        itemViewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_ticket_reply_name);
        itemViewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_ticket_reply_time);
        itemViewHolder.mLLContent = (LinearLayout) convertView.findViewById(R.id.ll_ticket_reply_content);
        itemViewHolder.mPbSendMsg = (ProgressBar) convertView.findViewById(R.id.pb_ticket_sendmsg);
        itemViewHolder.mIvSendFail = (ImageView) convertView.findViewById(R.id.iv_ticket_sendmsg_failure);
        itemViewHolder.mLLDevice = (LinearLayout) convertView.findViewById(R.id.ll_ticket_reply_device);
        itemViewHolder.mTvModel = (TextView) convertView.findViewById(R.id.tv_ticket_reply_model);
        itemViewHolder.mTvAddr = (TextView) convertView.findViewById(R.id.tv_ticket_reply_addr);

        return itemViewHolder;
    }

    /**
     * Bind order matters: the send indicators are reset and set from the state first, and
     * replyMessage runs last so it can switch an unsent comment to the sending display.
     */
    @Override
    protected void bindView(final ViewHolder viewHolder, final TicketComment ticketComment, int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;

        // Rows are reused, so both indicators are hidden first. Otherwise a comment in states 1 or
        // 3 would keep the indicators left over from the comment previously shown in the row.
        itemViewHolder.mPbSendMsg.setVisibility(View.GONE);
        itemViewHolder.mIvSendFail.setVisibility(View.GONE);

        final ProgressBar pb = itemViewHolder.mPbSendMsg;
        final ImageView iv = itemViewHolder.mIvSendFail;
        // The listener captures this comment and this row's indicators, so a resend updates the
        // row where the fail icon was tapped.
        itemViewHolder.mIvSendFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadAgainDialog(ticketComment, pb, iv);
            }
        });

        //消息状态
        switch (ticketComment.sendmsg){
            // Both indicators stay hidden here; replyMessage, called at the end of bindView, shows
            // the progress bar for this state.
            case 1:      //未发送
                break;
            case 2:     //正在发送
                itemViewHolder.mPbSendMsg.setVisibility(View.VISIBLE);
                itemViewHolder.mIvSendFail.setVisibility(View.GONE);
                break;
            // A sent comment keeps both indicators hidden after the reset above.
            case 3:         //发送成功
                break;
            // Only this state makes the fail icon visible, and the fail icon is the only way to
            // open the resend dialog.
            case 4:            //发送失败
                itemViewHolder.mPbSendMsg.setVisibility(View.GONE);
                itemViewHolder.mIvSendFail.setVisibility(View.VISIBLE);
                break;
        }

        //显示背景
        if(ticketComment.open)
            itemViewHolder.mLLContent.setBackgroundResource(R.drawable.shape_ticket_reply_content_bk);
        else
            itemViewHolder.mLLContent.setBackgroundResource(R.drawable.shape_ticket_reply_content_privacy);

        //用户信息
        presentUserInfo(itemViewHolder, ticketComment);

        //显示内容
        presentContent(itemViewHolder, ticketComment);

        //发送消息
        replyMessage(ticketComment, itemViewHolder.mPbSendMsg, itemViewHolder.mIvSendFail);

    }

    /**
     * The device line is shown only when equipment is non-null; address is displayed only
     * alongside equipment and is otherwise ignored.
     */
    private void presentUserInfo(ItemViewHolder itemViewHolder, TicketComment ticketComment){
        itemViewHolder.mTvName.setText(ticketComment.user.name);
        itemViewHolder.mTvTime.setText(ticketComment.createdAt);
        if(ticketComment.equipment != null) {
            itemViewHolder.mLLDevice.setVisibility(View.VISIBLE);
            itemViewHolder.mTvModel.setText(ticketComment.equipment);
            itemViewHolder.mTvAddr.setText(ticketComment.address);
        }
        else {
            itemViewHolder.mLLDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the content area from scratch on every bind. The type from checkContentType selects
     * one layout, except for em_composite, which may add a text view plus one child per
     * attachment.
     */
    private void presentContent(ItemViewHolder itemViewHolder, final TicketComment ticketComment){
        // Clearing is required because a reused row still holds the content views of the comment
        // it showed before.
        itemViewHolder.mLLContent.removeAllViews();
        View replyLayout;

        final enum_reply_type replyType = checkContentType(ticketComment);
        switch (replyType){
            case em_chat:
                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_chat, null);
                final LinearLayout llChat = (LinearLayout) replyLayout.findViewById(R.id.ll_ticket_chat);
                llChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mBaseActivity, ConsultSessionHistory.class);
                        // The chat id is passed as a string extra and is also the text shown in
                        // the row.
                        intent.putExtra("chatId", ticketComment.chat.id.toString());
                        mBaseActivity.startActivity(intent);
                    }
                });
                TextView tvChat = (TextView) replyLayout.findViewById(R.id.tv_ticket_reply_text);
                tvChat.setText(String.format("会话: %1$s", ticketComment.chat.id.toString()));
                itemViewHolder.mLLContent.addView(replyLayout);
                break;
            case em_article:
                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_article, null);
                // The article view is added at once with its layout's initial text; title and
                // summary arrive later from the asynchronous request.
                getArticleDetail(ticketComment.questionId.toString(), replyLayout);
                itemViewHolder.mLLContent.addView(replyLayout);
                break;
            case em_map:
                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_map, null);

                RoundedImageView rivMap = (RoundedImageView) replyLayout.findViewById(R.id.riv_ticket_reply_pic);
                TextView tvAddr= (TextView) replyLayout.findViewById(R.id.tv_ticket_reply_map_addr);

                // A map comment takes its preview from the first attachment only. A non-empty
                // local path is decoded on the UI thread; otherwise the image is loaded from the
                // server path.
                String posContentUrl = ticketComment.attachments.get(0).contentUrl;
                String posLocalUrl = ticketComment.attachments.get(0).localUrl;
                if(!Strings.isNullOrEmpty(posLocalUrl)) {
                    Bitmap bmp = Utils.getSmallBitmap(posLocalUrl);
                    rivMap.setImageBitmap(bmp);
                }
                else{
                    loadImage(rivMap, R.mipmap.zhanweitu, posContentUrl, false);
                }

                //显示地址
                if(!Strings.isNullOrEmpty(ticketComment.content)) {
                    // The address is shown only when content splits into exactly three
                    // comma-separated parts, and the third part is used. For example "a,b,Main St"
                    // shows "Main St", while "a,b,Main St,Unit 2" splits into four parts and
                    // leaves the address text unset.
                    String[] mapInfo = ticketComment.content.split(",");
                    if(Optional.fromNullable(mapInfo).isPresent() && mapInfo.length == 3){
                        tvAddr.setText(mapInfo[2]);
                    }
                }

                // The whole unsplit content string is passed to LocationShowActivity, and the tap
                // does nothing when content is empty.
                rivMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Strings.isNullOrEmpty(ticketComment.content)) {
                            Intent intent = new Intent(mBaseActivity, LocationShowActivity.class);
                            intent.putExtra("content", ticketComment.content);
                            mBaseActivity.startActivity(intent);
                        }
                    }
                });

                itemViewHolder.mLLContent.addView(replyLayout);
                break;
            case em_scan:
                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_text, null);
                TextView tvScan = (TextView) replyLayout.findViewById(R.id.tv_ticket_reply_text);
                tvScan.setText(ticketComment.content);
                itemViewHolder.mLLContent.addView(replyLayout);
                break;
            // The text view is added only when content is non-empty, so a comment with only
            // attachments shows just the attachment views.
            case em_composite:
                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_text, null);
                if(!Strings.isNullOrEmpty(ticketComment.content)) {
                    TextView tvTicket = (TextView) replyLayout.findViewById(R.id.tv_ticket_reply_text);
                    tvTicket.setText(ticketComment.content);
                    itemViewHolder.mLLContent.addView(replyLayout);
                }

                // Each attachment gets its own child view, chosen by exact MIME type string; any
                // type other than the four listed falls into the generic file view.
                if(Optional.fromNullable(ticketComment.attachments).isPresent() && ticketComment.attachments.size() > 0){
                    for (final Attachment attachment : ticketComment.attachments) {
                        switch (attachment.contentType) {
                            case "image/jpeg":      //图片
                            case "image/png":
                                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_pic, null);
                                RoundedImageView rivPic = (RoundedImageView) replyLayout.findViewById(R.id.riv_ticket_reply_pic);
                                if (!Strings.isNullOrEmpty(attachment.localUrl)) {
                                    Bitmap bmp = Utils.getSmallBitmap(attachment.localUrl);
                                    rivPic.setImageBitmap(bmp);
                                } else {
                                    loadImage(rivPic, R.mipmap.zhanweitu, attachment.contentUrl, false);
                                }

                                // When contentUrl is set, the server address built from mHost is
                                // opened; otherwise the local path is used. An uploaded image
                                // therefore opens from the server even if a local copy exists.
                                rivPic.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = attachment.localUrl;
                                        if(!Strings.isNullOrEmpty(attachment.contentUrl))
                                            url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", attachment.contentUrl);

                                        Intent intent = new Intent(mBaseActivity, PicturesBrowseImageActivity.class);
                                        intent.putExtra("imageUrl", url);
                                        mBaseActivity.startActivity(intent);
                                    }
                                });

                                itemViewHolder.mLLContent.addView(replyLayout);
                                break;

                            case "video/mp4":       //视频
                                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_video, null);
                                RoundedImageView rivVideo = (RoundedImageView) replyLayout.findViewById(R.id.riv_ticket_reply_pic);
                                if (!Strings.isNullOrEmpty(attachment.localUrl)) {
                                    // A local video gets a 180 by 120 micro-kind thumbnail. A
                                    // remote one is loaded with isPlay set to true, which the
                                    // other image loads in this adapter leave false.
                                    Bitmap bmp = Utils.getVideoThumbnail(attachment.localUrl, 180, 120, MediaStore.Video.Thumbnails.MICRO_KIND);
                                    rivVideo.setImageBitmap(bmp);
                                } else {
                                    loadImage(rivVideo, R.mipmap.zhanweitu, attachment.contentUrl, true);
                                }

                                rivVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String url = attachment.localUrl;
                                        if(!Strings.isNullOrEmpty(attachment.contentUrl))
                                            url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", attachment.contentUrl);

                                        Intent intent = new Intent(mBaseActivity, VideoPlayer.class);
                                        intent.putExtra("videoUrl", url);
                                        mBaseActivity.startActivity(intent);
                                    }
                                });

                                itemViewHolder.mLLContent.addView(replyLayout);
                                break;

                            case "audio/amr":       //录音
                                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_voice, null);
                                final ImageView ivVoice = (ImageView) replyLayout.findViewById(R.id.iv_ticket_reply_voice_playback);
                                TextView tvContent = (TextView) replyLayout.findViewById(R.id.tv_ticket_reply_text);
                                // Playback starts from a tap on the text view, not on the icon;
                                // the icon is handed to the shared player along with the host and
                                // attachment.
                                tvContent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRecordPlay.setRecordPlayData(mHost, attachment,ivVoice);
                                        mRecordPlay.start();
                                    }
                                });

                                itemViewHolder.mLLContent.addView(replyLayout);
                                break;
                            // Generic files show their file name and open in the in-app web
                            // browser activity. The JSON attachment path is passed without mHost,
                            // unlike the image and video paths above.
                            default:        //其他附件
                                replyLayout = LayoutInflater.from(mBaseActivity).inflate(R.layout.ticket_reply_file, null);
                                final TextView tvContent2 = (TextView) replyLayout.findViewById(R.id.tv_ticket_reply_text);
                                tvContent2.setText(attachment.fileName);

                                tvContent2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mBaseActivity, ArticleDetailWebBrowserActivity.class);
                                        intent.putExtra("title", attachment.fileName);
                                        String url = Utils.replaceURL("/api/v1/attachments/{contentUrl}.json", attachment.contentUrl);
                                        intent.putExtra("url", url);
                                        mBaseActivity.startActivity(intent);
                                    }
                                });

                                itemViewHolder.mLLContent.addView(replyLayout);
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sends an asynchronous GET for one article, asking only for title and summary. The three
     * views are captured when the request is made and filled in when it succeeds.
     */
    private void getArticleDetail(final String id, View view) {
        final TextView tvTitle = (TextView)view.findViewById(R.id.tv_ticket_reply_article_title);
        final TextView tvBody = (TextView)view.findViewById(R.id.tv_ticket_reply_article_body);
        final ImageView ivLink = (ImageView)view.findViewById(R.id.iv_ticket_reply_article_link);

        NetWorkRequestParams requestParams = new NetWorkRequestParams("include_fields", "title,summary");
        String url = Utils.replaceURL("/api/v1/articles/{articleId}.json", id);
        mBaseActivity.mNetWorkSendRequest.get(url, requestParams, new NetAsynHttpRequestCallBack() {
            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
            }

            @Override
            public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers, Object o) {
                // An empty response body is ignored silently, leaving the article view with its
                // initial text.
                if(!Optional.fromNullable(o).isPresent()) return;

                ResultCodeObject<Map<String, Object>> resultObject = mBaseActivity.parsingHttpResultToMap(o.toString());
                // A status of "0" counts as success. Any other status, or a body that does not
                // parse, shows the server's error description instead.
                if (Optional.fromNullable(resultObject).isPresent() && resultObject.status.equals("0")) {
                    // The same body is parsed a second time, now into a Question, to read title
                    // and summary.
                    final Question question = mBaseActivity.parsingHttpResultToT(o.toString(), Question.class);

                    if (Optional.fromNullable(question).isPresent()) {
                        tvTitle.setText(question.title);
                        tvBody.setText(question.summary);
                        ivLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mBaseActivity, ArticleDetailWebBrowserActivity.class);
                                intent.putExtra("title", question.title);
                                // The link opens the article detail path built from the original
                                // id, not from any field of the response.
                                String url = Utils.replaceURL("/api/v1/articles/{id}/detail.json", id);
                                intent.putExtra("url", url);
                                mBaseActivity.startActivity(intent);
                            }
                        });
                    }
                }
                else{
                    mBaseActivity.showHttpErrorDescription(o.toString());
                }
            }

            @Override
            public void sendFailureMessage(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mBaseActivity.showNetworkAnomalyDescription();
            }
        });
    }

    /**
     * Priority order: a chat wins, then a questionId, then the numeric type, but the type is used
     * only when content is non-empty. For example, type 5 with empty content gives em_composite
     * rather than em_map.
     */
    private enum_reply_type checkContentType(TicketComment ticketComment){
        enum_reply_type enumType;
        if(Optional.fromNullable(ticketComment.chat).isPresent())
            enumType = enum_reply_type.em_chat;
        else if (Optional.fromNullable(ticketComment.questionId).isPresent())
            enumType = enum_reply_type.em_article;
        else if(!Strings.isNullOrEmpty(ticketComment.content)){
            // Types 5 and 6 select the map and scan layouts; every other type, including plain
            // text, falls to em_composite.
            switch (ticketComment.type){
                case 5:     //位置
                    enumType = enum_reply_type.em_map;
                    break;
                case 6:     //扫描
                    enumType = enum_reply_type.em_scan;
                    break;
                default:
                    enumType = enum_reply_type.em_composite;
                    break;
            }
        }
        else
            enumType = enum_reply_type.em_composite;

        return enumType;
    }

    /**
     * Acts only on state 1, and since bindView calls this on every bind, the switch to state 2
     * before dispatch stops a rebound row from sending the same comment twice.
     */
    private void replyMessage(TicketComment tc, ProgressBar pb, ImageView iv){
        if(tc.sendmsg == 1){    //未发送
            tc.sendmsg = 2;
            iv.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            //有附件的需要先上传到七牛
            if(Optional.fromNullable(tc.attachments).isPresent() && tc.attachments.size() > 0)
                uploadFileToQiniu(tc, pb, iv);
            else if(Optional.fromNullable(mOnListenSendMsg).isPresent())
                mOnListenSendMsg.onOnlySendMsg(tc, pb, iv);
        }
    }

    /**
     * Uploads only the first attachment, even when a comment has several. The random key is a UUID
     * with its dashes removed (32 hex characters), and it serves as both the temp file name and
     * the storage key.
     */
    private void uploadFileToQiniu(final TicketComment tc, final ProgressBar pb, final ImageView iv){
        String key = UUID.randomUUID().toString().replace("-", "");

        String file;
        Attachment attachment = tc.attachments.get(0);
        // Images are downscaled and written to a temp file before upload; videos, audio and other
        // files are uploaded from their local path as they are.
        if(attachment.contentType.equals("image/jpeg") || attachment.contentType.equals("image/png")){
            Bitmap bmp = Utils.getSmallBitmap(attachment.localUrl);
            file = TempFileManager.saveImageFile(mBaseActivity, key, bmp);
            // If the reduced image cannot be saved, the comment is marked failed and the fail
            // icon is shown.
            if(Strings.isNullOrEmpty(file)) {
                tc.sendmsg = 4;
                pb.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                return;
            }
        }
        else if(attachment.contentType.equals("video/mp4")) {
            file = attachment.localUrl;
        }
        else if(attachment.contentType.equals("audio/amr")){
            file = attachment.localUrl;
        }
        else{
            file = attachment.localUrl;
        }

        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        // 上传文件
        mULManager.put(file, key, mQnToken,
                new UpCompletionHandler() {
                    // The key given to this callback is the one stored as contentUrl, so the later
                    // send refers to the uploaded object.
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        // res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            // Only the first attachment is updated, matching the single file
                            // uploaded above.
                            tc.attachments.get(0).contentUrl = key;
                            if (Optional.fromNullable(mOnListenSendMsg).isPresent())
                                mOnListenSendMsg.onUploadQiniuCompleted(tc, pb, iv);
                        } else {
                            // On failure the comment returns to state 4, so a later bind still
                            // shows the fail icon and the resend dialog stays reachable.
                            tc.sendmsg = 4;
                            pb.setVisibility(View.GONE);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                }, new UploadOptions(null, attachment.contentType, false, null, null));
    }

    /**
     * Asks whether to resend a failed comment. Cancel leaves it in state 4; confirm runs the
     * normal send path again with the same row's indicators.
     */
    private void showUploadAgainDialog(final TicketComment tc, final ProgressBar pb, final ImageView iv){
        final AlertDialog alertDialog = new AlertDialog.Builder(mBaseActivity).create();
        View view = mBaseActivity.getLayoutInflater().inflate(R.layout.dialog_only_title, null);
        alertDialog.setView(view);

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);

        // The width is set after show() and is the screen width minus 200 pixels; on a
        // 1080-pixel-wide display the dialog is 880 pixels wide.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        int width = mBaseActivity.getWindowManager().getDefaultDisplay().getWidth();
        params.width = width - 200;
        alertDialog.getWindow().setAttributes(params);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dlg_title);
        tvTitle.setText("重新发送?");

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_dlg_cancel);
        tvCancel.setText("取消");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_dlg_confirm);
        tvConfirm.setText("重新发送");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is reset to 1 because replyMessage ignores every other state.
                // replyMessage then moves it to 2 and repeats the upload or the direct send.
                tc.sendmsg = 1;
                replyMessage(tc, pb, iv);

                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds the server address from mHost and the attachment path, then hands it to the async
     * loader with imageId as the placeholder. isPlay is forwarded as given; only the video row
     * passes true.
     */
    private void loadImage(ImageView iv, int imageId, String contentUrl, boolean isPlay){
        String url = mHost + Utils.replaceURL("/api/attachment/{contentUrl}", contentUrl);
        if (!Strings.isNullOrEmpty(url))
        {
            mImageLoader.showImageAsync(iv, url, imageId, isPlay);
        }
    }
}
