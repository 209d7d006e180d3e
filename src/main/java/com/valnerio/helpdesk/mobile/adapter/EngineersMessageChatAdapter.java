/*
 * Renders a ticket's message timeline as a list: each TicketLog becomes an outgoing bubble, an
 * incoming bubble, a chat-session summary or an operation log line, and the list is kept sorted by
 * creation time. The current user's own comments also drive sending. When bindView sees a comment
 * with send status 1, it calls uploadfileData. That method uploads the first attachment through
 * the Qiniu UploadManager when one exists, then calls addReplyWorkOrderRequestParams, which posts
 * the comment JSON. The post's result writes the server id, time and status back into the comment
 * before the list is re-sorted and redrawn. Shared state includes the static question-detail map
 * and the progress bar and status text of the most recently bound row.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.db.dao.EweiDatabaseHelper;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.Chat;
import com.valnerio.helpdesk.mobile.entity.Operations;
import com.valnerio.helpdesk.mobile.entity.QuestionDetail;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.mobile.entity.TicketLog;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.ConsultSessionHistory;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.ListViewWithDynamicHeight;
import com.valnerio.helpdesk.mobile.weight.MessageAttchmentView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Each item's row kind comes from getToSendOrReceive, and its layout and background follow from
 * that kind. The adapter itself is the click listener for question-article messages.
 */
public class EngineersMessageChatAdapter extends BaseListAdapter<TicketLog> implements OnClickListener {
    /**
     * Current user's id, read from preferences under "user_id" with an empty default. It is parsed
     * with Integer.parseInt whenever rows are classified, so it must hold a numeric string or
     * classification throws NumberFormatException.
     */
    private String mUserID = "";
    private NetWorkSendRequest mNetWorkRequest;
    /**
     * Row kind codes returned by getToSendOrReceive. SEND_MESSAGE (0) is also written into each
     * outgoing attachment's belongId.
     */
    private final int SEND_MESSAGE = 0;
    private final int RECEIVE_MESSAGE = 1;
    private final int LOG_MESSAGE = 2;
    private final int CONVERSATION_MESSAGE = 3;
    private ImageFetcher mImageFetcher;
    /**
     * Progress bar and send-status text of the row bound last. bindView overwrites both on every
     * call, so after binding they point at whichever row was drawn most recently, and netHandler
     * updates those views.
     */
    private ProgressBar progressLoad;
    private TextView tvSendStatus;
    private BaseActivity mBaseActivity;
    /**
     * Static, so every adapter instance shares it. It holds question details keyed by question id
     * as a string. When a comment's question id has an entry, the message shows the article title
     * and summary and opens its link on tap.
     */
    public static Map<String, QuestionDetail> mapDetail = new HashMap<String, QuestionDetail>();
    /**
     * Compared with a comment's send status; a value of 0 means the server has stored the comment.
     */
    private int currentObjectId = 0;
    /**
     * Taken from the application and used to upload a comment's first attachment before the
     * comment itself is posted.
     */
    private UploadManager mUploadManager;

    public EngineersMessageChatAdapter(BaseActivity context, List<TicketLog> msgList,
                                       NetWorkSendRequest netWorkRequest, ImageFetcher imageFetcher, EweiDatabaseHelper databaseHelper) {
        super(context, msgList);
        this.mBaseActivity = context;
        this.mNetWorkRequest = netWorkRequest;
        this.mImageFetcher = imageFetcher;
        mUserID = (String) SharedPreferencesUtils.getParam(context,
                "user_id", "");
        this.mUploadManager = context.getEweiHelpApplication().getUploadManager();
    }

    /**
     * Adds one log and re-sorts; a null argument is ignored. sortList returns a new list, so its
     * content is copied back into the backing list in place before the view is refreshed.
     */
    public void setMessageChatAdapter(TicketLog ticketLog) {
        if (Optional.fromNullable(ticketLog).isPresent()) {
            add(ticketLog);
            List<TicketLog> arrayList = sortList(getList());
            getList().clear();
            getList().addAll(arrayList);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Same as setMessageChatAdapter for a batch. A null or empty list changes nothing and triggers
     * no redraw.
     */
    public void setListMessageChatAdapter(List<TicketLog> list) {
        if (Optional.fromNullable(list).isPresent() && list.size() > 0) {
            addAll(list);
            List<TicketLog> arrayList = sortList(getList());
            getList().clear();
            getList().addAll(arrayList);
            this.notifyDataSetChanged();
        }
    }

    // 排序
    public List<TicketLog> sortList(List<TicketLog> messages) {
        // Orders by createdAt as compared by DateUtils.timeCompare. sortedCopy is a stable sort,
        // so logs with equal timestamps keep their relative order, and the input list is left
        // untouched.
        Ordering<TicketLog> byList = new Ordering<TicketLog>() {
            @SuppressWarnings("deprecation")
            @Override
            public int compare(TicketLog log1, TicketLog log2) {
                return DateUtils.timeCompare(log1.getCreatedAt(),
                        log2.getCreatedAt());
            }
        };

        return byList.sortedCopy(messages);
    }

    /**
     * Returns the last log in list order, which is the newest once sorted. The list must not be
     * empty, since get(-1) throws IndexOutOfBoundsException.
     */
    public TicketLog getLastMessageTicketLog() {
        int position = this.getList().size();
        return this.getList().get(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @SuppressWarnings("deprecation")
    private View createViewByType(int position) {
        TicketLog ticketLog = this.getList().get(position);
        View rowView = mInflater.inflate(R.layout.item_chat_received_message,
                null);
        switch (getToSendOrReceive(position, ticketLog)) {
            case SEND_MESSAGE:
                rowView = mInflater.inflate(R.layout.item_chat_sent_message_all,
                        null);
                for (Attachment attachment : ticketLog.getTicketComment()
                        .getAttachments()) {
                    attachment.setBelongId(SEND_MESSAGE);
                }
                break;
            case RECEIVE_MESSAGE:
            case CONVERSATION_MESSAGE:
                rowView = mInflater.inflate(
                        R.layout.item_chat_received_message, null);
                break;
            case LOG_MESSAGE:
                rowView = mInflater.inflate(R.layout.item_chat_log_message,
                        null);
                break;
            default:
                break;
        }
        return rowView;
    }

    /**
     * Follows the same cases as createViewByType but returns only the layout resource id. bindView
     * compares that id with the recycled view's id to decide whether the old view can be reused.
     */
    private int getViewIdByType(int position) {
        int resID = R.layout.item_chat_received_message;
        TicketLog ticketLog = this.getList().get(position);
        switch (getToSendOrReceive(position, ticketLog)) {
            case SEND_MESSAGE:
                resID = R.layout.item_chat_sent_message_all;
                break;
            case RECEIVE_MESSAGE:
            case CONVERSATION_MESSAGE:
                resID = R.layout.item_chat_received_message;
                break;
            case LOG_MESSAGE:
                resID = R.layout.item_chat_log_message;
                break;
            default:
                break;
        }
        return resID;
    }

    /**
     * Checks the cases in this order. A comment by the current user with no chat is SEND_MESSAGE.
     * A log without a comment is LOG_MESSAGE. A comment with a chat is CONVERSATION_MESSAGE.
     * Everything else, including another user's plain comment or a comment with no user, is
     * RECEIVE_MESSAGE. Example: a comment whose user id equals mUserID but that carries a chat
     * becomes a conversation row, not a sent one.
     */
    private int getToSendOrReceive(int position, TicketLog ticketLog) {
        TicketComment ticketComment = ticketLog
                .getTicketComment();

        if (Optional.fromNullable(ticketComment).isPresent()
                && Optional.fromNullable(ticketComment.getUser()).isPresent()) {
            if (ticketComment.getUser().getId() == Integer
                    .parseInt(mUserID)
                    && !Optional.fromNullable(ticketComment.getChat())
                    .isPresent()) {
                return SEND_MESSAGE;
            }
        }

        if (!Optional.fromNullable(ticketComment).isPresent()) {
            return LOG_MESSAGE;
        }

        if (Optional.fromNullable(ticketComment).isPresent()
                && Optional.fromNullable(ticketComment.getChat())
                .isPresent()) {
            return CONVERSATION_MESSAGE;
        }
        return RECEIVE_MESSAGE;
    }

    // 显示
    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        TicketLog ticketLogs = list.get(position);
        final TicketComment ticketComment = ticketLogs.getTicketComment();
        final int sendOrReceive = getToSendOrReceive(position, ticketLogs);
        // A recycled view is reused only when its id equals the layout resource id expected for
        // this position; otherwise a new row is inflated for the current kind.
        if (!Optional.fromNullable(convertView).isPresent()
                || convertView.getId() != getViewIdByType(position)) {
            convertView = createViewByType(position);
        }

        // Each lookup goes through ViewHolder, which caches children in the row's tag. A view
        // missing from the current layout comes back as null, which is why several uses below
        // check for presence first.
        LinearLayout chat_layout = ViewHolder.get(convertView,
                R.id.chat_layout);
        LinearLayout chat_log_layout = ViewHolder.get(convertView,
                R.id.chat_log_layout);
        RoundedImageView iv_avatar = ViewHolder.get(convertView,
                R.id.iv_avatar);
        TextView tv_user_name = ViewHolder.get(convertView,
                R.id.tv_user_name);

        final ImageView iv_fail_resend = ViewHolder.get(convertView,
                R.id.send_fail_resend);
        // 消息发送状态
        tvSendStatus = ViewHolder.get(convertView,
                R.id.tv_send_status);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tvMessage = ViewHolder.get(convertView,
                R.id.tv_message);

        // Both status views are stored in fields rather than locals, so netHandler later touches
        // the views of the latest bound row.
        progressLoad = ViewHolder.get(convertView,
                R.id.progress_load);
        // 附件
        MessageAttchmentView tv_attachment_list = ViewHolder.get(
                convertView, R.id.tv_attachment_list);
        TextView ticket_log_text = ViewHolder.get(convertView,
                R.id.ticket_log_text);

        // The bubble background depends on direction and on whether the comment is open: open
        // comments use the plain bubble, others the private variant. Log rows instead build a
        // single line of text.
        switch (sendOrReceive) {
            case SEND_MESSAGE:
                if (ticketComment.getOpen()) {
                    chat_layout.setBackgroundResource(R.drawable.chat_right_qp);
                } else {
                    chat_layout
                            .setBackgroundResource(R.drawable.chat_right_private_qp);
                }
                break;
            case RECEIVE_MESSAGE:
            case CONVERSATION_MESSAGE:
                if (ticketComment.getOpen()) {
                    chat_layout.setBackgroundResource(R.drawable.chat_left_qp);
                } else {
                    chat_layout
                            .setBackgroundResource(R.drawable.chat_left_private_qp);
                }
                break;
            case LOG_MESSAGE:
                // Only the first operation is shown, so a log row needs a non-empty operations
                // list and a createdAt in the yyyy-MM-dd HH:mm:ss form.
                Operations operation = ticketLogs.getOperations().get(0);
                long dateLong = TimeUtil.dateToLong(DateUtils.stringtoDate(
                        ticketLogs.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
                String username = "";
                if (Optional.fromNullable(ticketLogs.getUser()).isPresent()) {
                    username = ticketLogs.getUser().getName();
                }
                String type = "";

                // A non-positive resource id means no title is known for this operation type, and
                // the type text stays empty.
                int resourceid = ValidateUtility.getOperationTypeTitle(operation.getType());
                if (resourceid > 0) {
                    type = mBaseActivity.getResources().getString(resourceid);
                }
                String from;
                // A null or empty from or to becomes an empty string, so the formatted text never
                // shows "null" for them.
                if (Strings.isNullOrEmpty(operation.getFrom())) {
                    from = "";
                } else {
                    from = operation.getFrom();
                }

                String to;
                if (Strings.isNullOrEmpty(operation.getTo())) {
                    to = "";
                } else {
                    to = operation.getTo();
                }

                // operation_text receives five arguments in this order: chat-style time, user
                // name, type title, from, to.
                String text = String.format(
                        mBaseActivity.getString(R.string.operation_text),
                        TimeUtil.getChatTime(dateLong), username, type, from, to);

                ticket_log_text.setText(text);
                break;

            default:
                break;
        }

        // Everything below applies only to rows that have a comment; log rows finish after the
        // switch.
        if (Optional.fromNullable(ticketComment).isPresent()) {
            if (Optional.fromNullable(tv_user_name).isPresent()) {
                if (Optional.fromNullable(ticketComment.getUser())
                        .isPresent()) {
                    tv_user_name.setText(ticketComment.getUser().getName());
                }
            }

            if (Optional.fromNullable(iv_avatar).isPresent()) {
                if (Optional.fromNullable(ticketComment.getUser())
                        .isPresent()) {
                    // A user without a photo, or a comment without a user, falls back to the
                    // default head image.
                    if (Optional.fromNullable(ticketComment.getUser().getPhoto()).isPresent()) {
                        this.showImageView(ticketComment.getUser().getPhoto(), iv_avatar);
                    } else {
                        iv_avatar.setImageResource(R.drawable.head);
                    }
                } else {
                    iv_avatar.setImageResource(R.drawable.head);
                }
            }
            if (Optional.fromNullable(tv_time).isPresent()) {
                long dateLong = TimeUtil.dateToLong(DateUtils.stringtoDate(
                        ticketLogs.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
                tv_time.setText(TimeUtil.getChatTime(dateLong));
            }
            final Chat chtaobj = ticketComment.getChat();
            // There are three display cases. Text content shows a bubble. No text but a chat shows
            // a session summary. Neither shows only attachments, and hides the bubble when there
            // are none.
            if (!Strings.isNullOrEmpty(ticketComment.getContent())) {
            	if(Optional.fromNullable(chat_log_layout).isPresent()){
              	  chat_log_layout.setVisibility(View.GONE);
                 }
                chat_layout.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.VISIBLE);
                
                SpannableString spannableString;
                // A question id found in mapDetail turns the message into an article card whose
                // tag holds the article link read by onClick. Otherwise FaceTextUtils converts the
                // raw content into a spannable string.
                if (Optional.fromNullable(ticketComment.getQuestionId()).isPresent()
                        && mapDetail.containsKey(ticketComment.getQuestionId().toString())) {
                    QuestionDetail qd = mapDetail.get(ticketComment.getQuestionId().toString());
                    spannableString = FaceTextUtils.getQuestionArticle(mBaseActivity, qd.title, qd.summary);
                    tvMessage.setTag(qd.link);
                    tvMessage.setOnClickListener(this);
                } else {
                    spannableString = FaceTextUtils.toSpannableString(mBaseActivity, ticketComment.getContent());
                }
                tvMessage.setText(spannableString);
               
            } else {
                // Chat summary: the bubble is hidden, and the log layout shows the session number,
                // the first message with its sender's name, and the session length between its
                // created and closed times.
                if (Optional.fromNullable(chtaobj).isPresent()) {
                    TextView tvLogMessage = ViewHolder.get(convertView,
                            R.id.tv_log_message);
                    TextView timeLogMessage = ViewHolder.get(convertView,
                            R.id.time_log_message);
                    chat_layout.setVisibility(View.GONE);
                    chat_log_layout.setVisibility(View.VISIBLE);
                    iv_avatar.setImageResource(R.drawable.session_head);
                    String userMessageID = mBaseActivity
                            .getString(R.string.chat_user_message);
                    String usermessageText = String.format(userMessageID,
                            chtaobj.getId());
                    tv_user_name.setText(usermessageText);

                    if (!Strings.isNullOrEmpty(chtaobj.getFirstMessage())) {
                        String messageID = mBaseActivity
                                .getString(R.string.chat_log_message);

                        // This text uses the chat's user name, so a chat with a first message
                        // needs a non-null user.
                        String messageText = String.format(messageID, chtaobj
                                .getUser().getName(), chtaobj.getFirstMessage());
                        tvLogMessage.setText(messageText);
                    }
                    String formatId = mBaseActivity
                            .getString(R.string.chat_log_time);

                    Date createDate = DateUtils.stringtoDate(
                            chtaobj.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");

                    Date closedDate = DateUtils.stringtoDate(
                            chtaobj.getClosedAt(), "yyyy-MM-dd HH:mm:ss");
                    // Both times are parsed with yyyy-MM-dd HH:mm:ss before DateUtils.formatDuring
                    // measures the span between them.
                    String time = DateUtils.formatDuring(createDate, closedDate);

                    String logText = String.format(formatId, time);

                    timeLogMessage.setText(logText);
                    if (ticketComment.getOpen()) {
                        chat_log_layout
                                .setBackgroundResource(R.drawable.chat_left_qp);
                    } else {
                        chat_log_layout
                                .setBackgroundResource(R.drawable.chat_left_private_qp);
                    }

                    // Tapping the summary opens ConsultSessionHistory, passing the chat id under
                    // the "chat_log" extra.
                    chat_log_layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mBaseActivity,
                                    ConsultSessionHistory.class);
                            intent.putExtra("chat_log", chtaobj.getId());
                            mBaseActivity.startActivity(intent);
                        }
                    });
                } else {
                    tvMessage.setVisibility(View.GONE);
                    // With no text and no chat, the bubble stays visible only to hold attachments.
                    if(ticketComment.getAttachments().size()>0){
                    	chat_layout.setVisibility(View.VISIBLE);
                    }else{
                    	chat_layout.setVisibility(View.GONE);
                    }
                }
            }

            // 附件数据显示
            if (ticketComment.getAttachments().size() > 0) {
                // The attachment view is given the activity, image fetcher and network request
                // before its attachment list, since it renders and fetches attachments with them.
                tv_attachment_list.setVisibility(View.VISIBLE);
                tv_attachment_list.setMessageAttchmentViewData(mBaseActivity,
                        this.mImageFetcher, this.mNetWorkRequest);
                tv_attachment_list.setmAttachmentViewWithLinearLayout(ticketComment
                        .getAttachments());
            } else {
                tv_attachment_list.setVisibility(View.GONE);
            }

            // 消息已发送
            if (ticketComment.getWhetherSent() == currentObjectId) {

                // Send status values: currentObjectId (0) means sent, 1 waiting to send, 2 failed,
                // 3 sending. The "has been sent" text appears only on the current user's own sent
                // comments.
                if (Optional.fromNullable(ticketComment.getUser())
                        .isPresent()) {
                    if (ticketComment.getUser().getId() == Integer
                            .parseInt(mUserID)) {
                        if (Optional.fromNullable(tvSendStatus)
                                .isPresent()) {
                            if (Optional.fromNullable(progressLoad)
                                    .isPresent()) {
                                tvSendStatus.setVisibility(View.VISIBLE);
                                tvSendStatus
                                        .setText(R.string.has_been_sent);
                                progressLoad
                                        .setVisibility(android.view.View.GONE);
                            }
                        }
                    }
                }
            }
            // 消息待发送
            else if (ticketComment.getWhetherSent() == 1) {
                // Status 1 starts the send from inside bindView. uploadfileData immediately moves
                // the comment to 3, so the next redraw does not start a second send.
                progressLoad.setVisibility(View.VISIBLE);
                uploadfileData(position, progressLoad, tvSendStatus);
            }
            // 消息发送失败
            else if (ticketComment.getWhetherSent() == 2) {
                // Copies of the fields are captured because the fields will point at other rows by
                // the time the resend icon is tapped.
                final ProgressBar rowProgressLoad = progressLoad;
                final TextView rowSendStatus = tvSendStatus;
                progressLoad.setVisibility(View.INVISIBLE);
                tvSendStatus.setVisibility(View.INVISIBLE);
                iv_fail_resend.setVisibility(View.VISIBLE);
                iv_fail_resend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rowProgressLoad.setVisibility(View.VISIBLE);
                        iv_fail_resend.setVisibility(View.GONE);
                        rowSendStatus.setVisibility(View.INVISIBLE);
                        // Resend works by resetting the status to 1 and redrawing; the next
                        // bindView of this row then calls uploadfileData again.
                        ticketComment.setWhetherSent(1);
                        EngineersMessageChatAdapter.this.notifyDataSetChanged();
                    }
                });
            } else if (ticketComment.getWhetherSent() == 3) {
                progressLoad.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Progress is only logged, under the "qiniu" tag, as the upload key and the fraction done.
     */
    private UpProgressHandler progressHandler = new UpProgressHandler() {
        public void progress(String key, double percent) {
            Log.i("qiniu", key + ": " + percent);
        }
    };
    /**
     * Never requests cancellation, so a started upload always runs until it completes or fails.
     */
    private UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
        public boolean isCancelled() {
            return false;
        }
    };

    // 处理留言发送结果
    private Handler netHandler = new Handler() {
        // Handles a post result delivered as a Message whose data bundle holds the comment as
        // serializable "ticketCmt" and the raw JSON response as "arg3". Status "0" marks the
        // comment sent, with the server's id and createdAt. Any other result marks it failed and
        // passes the response to the activity's error handling. Either way the list is re-sorted,
        // because createdAt may have changed.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            TicketComment ticketComment = (TicketComment) bundle.getSerializable("ticketCmt");
            String response = bundle.getString("arg3");
            ResultCodeObject<Map<String, Object>> codeObject = GJsonManagement
                    .getInstance().fromJson(response,
                            new TypeToken<ResultCodeObject<Map<String, Object>>>() {
                            });
            if (Optional.fromNullable(codeObject).isPresent()
                    && codeObject.getStatus().equals("0")) {
                // 消息ID
                Double valueID = Double.parseDouble(codeObject
                        .getResult().get("id").toString());
                // Gson reads JSON numbers inside a Map<String, Object> as Double, so an id arrives
                // as 1234.0, is parsed back and truncated to the int 1234.
                ticketComment.setId(valueID.intValue());
                ticketComment.setWhetherSent(0);
                ticketComment.setCreatedAt(codeObject
                        .getResult().get("createdAt").toString());
                if (progressLoad != null) {
                    progressLoad.setVisibility(View.GONE);
                }
                if (tvSendStatus != null) {
                    tvSendStatus.setText(R.string.has_been_sent);
                }
            } else {
                ticketComment.setWhetherSent(2);
                mBaseActivity.abnormalInformationProcessing(response,
                        "error_description");
            }
            List<TicketLog> arrayList = sortList(getList());
            getList().clear();
            getList().addAll(arrayList);
            EngineersMessageChatAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        // Builds the article URL by appending the message view's tag, the question link, to the
        // HTTP client's host. It then opens that URL in ArticleDetailWebBrowserActivity under the
        // "question_url" extra.
        String url = mBaseActivity.getEweiHelpApplication()
                .getNetWorkHttpClient().getmNetWorkHttpClientHost();
        url += (String) v.getTag();
        Intent intent = new Intent(mBaseActivity,
                ArticleDetailWebBrowserActivity.class);
        intent.putExtra("question_url", url);
        mBaseActivity.startActivity(intent);
    }

    /**
     * Loads the image at half its recorded size, using 400 for any side that halves to zero or
     * less. Example: a 300 by 1 photo gives 150 by 0, so it is resized to 150 by 400 with
     * centerInside. The head drawable shows while loading and on error.
     */
    private void showImageView(Attachment photo,ImageView imageView){
        int newWidth = (photo.getWidth())/2;
        int newHeigth = (photo.getHeight())/2;
        if(newWidth <= 0){
            newWidth = 400;
        }

        if(newHeigth <= 0){
            newHeigth = 400;
        }

        Picasso.with(mBaseActivity)
                .load(assemblePicturesDownloadUrl(photo.getContentUrl()))
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .resize(newWidth, newHeigth).centerInside()
                .into(imageView);
    }

    /**
     * Replaces {contentUrl} in /api/attachment/{contentUrl} and prefixes the client host; null or
     * empty input returns an empty string.
     */
    private String assemblePicturesDownloadUrl(String contentUrl) {
        String pictureDownloadUrl = "";
        if (!Strings.isNullOrEmpty(contentUrl)) {
            Map<String, Object> tokens = ImmutableMap.<String, Object>of(
                    "contentUrl", contentUrl);
            pictureDownloadUrl = mBaseActivity
                    .getEweiHelpApplication()
                    .getNetWorkHttpClient()
                    .getmNetWorkHttpClientHost()
                    + ValidateUtility
                    .replaceUrlExpression(tokens,
                            "/api/attachment/{contentUrl}");
        }
        return pictureDownloadUrl;
    }

    /**
     * Sends the comment text and uploads its first attachment.
     */
    private void uploadfileData(final int position,
                                final ProgressBar progressLoad, final TextView tvSendStatus) {
        TicketLog ticketLog = this.getList().get(position);
        final TicketComment ticketComment = ticketLog.getTicketComment();
        // The comment is marked as sending before any network call, so redraws during the upload
        // see status 3 rather than 1.
        ticketComment.setWhetherSent(3);
        // If the comment has text and no attachment, it is posted now. If it has an attachment,
        // the comment is posted once the upload finishes.
        if (!Strings.isNullOrEmpty(ticketComment.getContent())
                && ticketComment.getAttachments().size() == 0) {
            addReplyWorkOrderRequestParams(ticketComment, progressLoad,
                    tvSendStatus);
        }
        // A comment with empty content and no attachment matches neither branch and stays at
        // status 3.
        if (ticketComment.getAttachments().size() > 0) {
            Attachment attachmentNew = ticketComment.getAttachments().get(0);
            // The upload token is read from preferences under "qiniu_token" with an empty default.
            String uptoken = SharedPreferencesUtils.getParam(mContext,
                    "qiniu_token", "").toString();
            // A random UUID with its four dashes removed gives 32 hexadecimal characters, used as
            // the stored object's key.
            final String key = UUID.randomUUID().toString().replace("-", "");
            mUploadManager.put(attachmentNew.getLocalUrl(), key, uptoken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String contentUrl,
                                             ResponseInfo info, JSONObject response) {
                            // When processingQiniutokenExpired returns true or the upload did not
                            // succeed, the comment goes to status 2 and the row shows the resend icon.
                            if (!mBaseActivity
                                    .processingQiniutokenExpired(info) && info.isOK()) {
                                // The key returned by the completion handler becomes the
                                // attachment's contentUrl before the comment JSON is built, so the
                                // posted comment refers to the uploaded file.
                                ticketComment.getAttachments().get(0)
                                        .setContentUrl(contentUrl);
                                addReplyWorkOrderRequestParams(ticketComment,
                                        progressLoad, tvSendStatus);
                            } else {
                                ticketComment.setWhetherSent(2);
                                EngineersMessageChatAdapter.this
                                        .notifyDataSetChanged();
                            }
                        }
                    }, getUploadOptions(null, attachmentNew.getContentType(),
                            false));
        }
    }

    /**
     * Combines the given params, mime type and CRC flag with the adapter's shared progress handler
     * and cancellation signal. uploadfileData passes null params and no CRC check.
     */
    public UploadOptions getUploadOptions(Map<String, String> params,
                                          String mimeType, boolean checkCrc) {
        return new UploadOptions(params, mimeType, checkCrc, progressHandler,
                cancellationSignal);
    }

    /**
     * Posts the comment, serialized by GJsonManagement, as the "comment" parameter to
     * /api/ticket_comment.json. A reply with status "0" copies the server id and createdAt into
     * the comment, sets status 0 and updates the given row views. Any other parsed reply sets
     * status 2 and reports the response. A transport failure also sets status 2, and the following
     * redraw shows the resend icon.
     */
    private void addReplyWorkOrderRequestParams(final TicketComment ticketComment,
                                                final ProgressBar progressLoad, final TextView tvSendStatus) {
        NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams(
                "comment", GJsonManagement.getInstance().toJson(ticketComment,
                false));

        netWorkRequestParams.setUseExistingJsonStreamer(true);
        mNetWorkRequest.post("/api/ticket_comment.json",
                netWorkRequestParams, new NetAsynHttpRequestCallBack() {

                    @Override
                    public void sendSuccessMessage(int statusCode,
                                                   NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object response) {
                        // A null response body changes nothing: the status stays 3 and no redraw
                        // happens.
                        if (Optional.fromNullable(response).isPresent()) {
                            ResultCodeObject<Map<String, Object>> codeObject = GJsonManagement
                                    .getInstance().fromJson(response.toString(),
                                            new TypeToken<ResultCodeObject<Map<String, Object>>>() {
                                            });
                            if (Optional.fromNullable(codeObject).isPresent()
                                    && codeObject.getStatus().equals("0")) {
                                // 消息ID
                                Double valueID = Double.parseDouble(codeObject
                                        .getResult().get("id").toString());
                                ticketComment.setId(valueID.intValue());
                                ticketComment.setWhetherSent(0);
                                ticketComment.setCreatedAt(codeObject
                                        .getResult().get("createdAt").toString());
                                progressLoad
                                        .setVisibility(android.view.View.GONE);
                                tvSendStatus
                                        .setText(R.string.has_been_sent);

                            } else {
                                ticketComment.setWhetherSent(2);
                                mBaseActivity.abnormalInformationProcessing(
                                        response.toString(), "error_description");
                            }
                            // createdAt may now hold the server's time, so the list is re-sorted
                            // before redrawing.
                            List<TicketLog> arrayList = sortList(getList());
                            getList().clear();
                            getList().addAll(arrayList);
                            EngineersMessageChatAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void sendFailureMessage(int statusCode, Header[] headers,
                                                   byte[] responseBody, Throwable throwable) {
                        ticketComment.setWhetherSent(2);
                        EngineersMessageChatAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public NetWorkAnalyticalParameters getAnalyticalParameters(
                            String url) {
                        return new NetWorkAnalyticalParameters(
                                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
                                mBaseActivity, url);
                    }
                });
    }

    /**
     * Caches child views per row in a SparseArray kept in the row view's tag, so each id found is
     * looked up with findViewById only once per row. The row's tag must hold nothing else, since
     * any other tag object would fail the cast.
     */
    private static class ViewHolder {

        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {

            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();

            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);
            // A stored null reads the same as a missing entry, so ids absent from the row are
            // searched again on every call.
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }

            return (T) childView;
        }
    }

    // 设置附件数据显示
    @SuppressWarnings("unused")
    private void setListViewWithDynamicHeightForWidth(
            ListViewWithDynamicHeight tv_attachment_list,
            List<Attachment> attachmentLists) {
        // Sets both sides of the list's layout params to 250 passed through
        // CommonUtils.convertPixelsToDp. If any attachment is JPEG or PNG, the loop stops at the
        // first one, and the sides become 800 (400 × 2) wide and 1000 (500 × 2) high through the
        // same conversion.
        android.view.ViewGroup.LayoutParams layoutParams = tv_attachment_list
                .getLayoutParams();
        layoutParams.width = (int) CommonUtils.convertPixelsToDp(
                mBaseActivity.getResources(), 250.0f);
        layoutParams.height = (int) CommonUtils.convertPixelsToDp(
                mBaseActivity.getResources(), 250.0f);
        int imageWidth = 0;
        int imageHeight = 0;
        boolean isImageData = false;
        for (Attachment attachment : attachmentLists) {
            if ("image/jpeg".equals(attachment.getContentType())
                    || "image/png".equals(attachment.getContentType())) {
                isImageData = true;
                break;
            }
        }
        if (isImageData) {
            imageWidth = 400;
            imageHeight = 500;
            layoutParams.width = (int) CommonUtils.convertPixelsToDp(
                    mBaseActivity.getResources(), imageWidth * 2);
            layoutParams.height = (int) CommonUtils.convertPixelsToDp(
                    mBaseActivity.getResources(), imageHeight * 2);
        }
    }
}
