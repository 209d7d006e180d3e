/*
 * Renders a chat session's history as a list of sent, received and log rows. Entries arrive
 * through setMessageChatAdapter or setListMessageChatAdapter, which append them and then re-sort
 * the whole list by creation time before refreshing. For each row, getToSendOrReceive classifies
 * the entry against the user id read from shared preferences at construction, and that class picks
 * both the layout to inflate and the bubble background. bindView then fills the child views of the
 * chosen layout, found through a per-row cache kept in the view tag, and loads avatars with
 * Picasso from a URL built on the HTTP client host.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.ChatLog;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.MessageAttchmentView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import com.squareup.picasso.Picasso;
import com.ixrivia.network.core.NetWorkSendRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsultSessionHistoryAdapter extends BaseListAdapter<ChatLog>{

    /**
     * Row classes used by the switches; getToSendOrReceive returns the same numbers 0, 1 and 2 as
     * literals.
     */
    private final int SEND_MESSAGE=0;
    private final int RECEIVE_MESSAGE=1;
    private final int LOG_MESSAGE=2;

    private ImageFetcher mImageFetcher;

    private NetWorkSendRequest mNetWorkRequest;
    private BaseActivity mBaseActivity;

    /**
     * Stored user id read under "user_id"; it is parsed as an integer whenever an entry carries a
     * user, so it must then hold a numeric string.
     */
    private String mUserID="";

    private int currentObjectId = 0;



    public ConsultSessionHistoryAdapter(BaseActivity context, List<ChatLog> msgList, NetWorkSendRequest netWorkRequest) {
        super(context, msgList);
        mBaseActivity=context;
        mNetWorkRequest=netWorkRequest;
        mUserID=(String) SharedPreferencesUtils.getParam(context, "user_id", "");

    }

    /**
     * A null entry is ignored. Otherwise the entry is appended, the list contents are replaced by
     * a time-sorted copy so an older message moves to its chronological slot instead of staying at
     * the end, and the list is refreshed.
     */
    public void setMessageChatAdapter(ChatLog chatLog){
        if(Optional.fromNullable(chatLog).isPresent()){
            add(chatLog);
            List<ChatLog> sortList=sortList(getList());
            getList().clear();
            getList().addAll(sortList);
            notifyDataSetChanged();
        }
    }

    /**
     * Batch form of setMessageChatAdapter; a null or empty batch changes nothing and triggers no
     * refresh.
     */
    public void setListMessageChatAdapter(List<ChatLog> chatComments){
        if(Optional.fromNullable(chatComments).isPresent()&&chatComments.size()>0){
            addAll(chatComments);
            List<ChatLog> sortList=sortList(getList());
            getList().clear();
            getList().addAll(sortList);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns a new list ordered by createdAt through DateUtils.timeCompare and leaves the
     * argument untouched; Guava's sortedCopy is stable, so entries with equal timestamps keep
     * their relative order.
     */
    public List<ChatLog> sortList(List<ChatLog> messages){
        Ordering<ChatLog> byList = new Ordering<ChatLog>() {
            @Override
            public int compare(ChatLog log1, ChatLog log2) {
                return DateUtils.timeCompare(log1.getCreatedAt(), log2.getCreatedAt() );
            }

        };
        return byList.sortedCopy(messages);
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Inflates the row's layout without a parent; the received layout is the fallback, so an
     * unknown class still yields a received bubble.
     */
    private View createViewByType(int position) {
        ChatLog chatLog = getList().get(position);
        View createView=mInflater.inflate(R.layout.item_chat_received_message, null);

        switch (getToSendOrReceive(position, chatLog)) {
            case SEND_MESSAGE:
                createView=mInflater.inflate(R.layout.item_chat_sent_message_all, null);
                break;
            case RECEIVE_MESSAGE:
                createView=mInflater.inflate(R.layout.item_chat_received_message, null);
                break;
            case LOG_MESSAGE:
                createView=mInflater.inflate(R.layout.item_chat_log_message, null);
                break;
            default:
                break;
        }

        return createView;
    }

    /**
     * Gives the layout resource id for the row's class, which bindView compares with a recycled
     * view's id to decide whether to reuse it.
     */
    private int  getViewIdByType(int position) {
        ChatLog chatLog = getList().get(position);

        int resID=R.layout.item_chat_received_message;
        switch (getToSendOrReceive(position, chatLog)) {
            case SEND_MESSAGE:
                resID=R.layout.item_chat_sent_message_all;
                break;
            case RECEIVE_MESSAGE:
                resID=R.layout.item_chat_received_message;
                break;
            case LOG_MESSAGE:
                resID=R.layout.item_chat_log_message;
                break;
            default:
                break;
        }

        return resID;
    }

    /**
     * Returns 0 (sent) when the entry has a user whose id equals the stored id and its type is not
     * "log"; otherwise 2 for type "log" and 1 for everything else. Example with stored id "42": a
     * "text" entry from user 42 gives 0, a "log" entry from user 42 gives 2, and an "image" entry
     * from user 7 or with no user gives 1.
     */
    private int getToSendOrReceive(int position, ChatLog chatLog) {
        boolean isSendIsReceiver=(Optional.fromNullable(chatLog).isPresent()
                &&Optional.fromNullable(chatLog.getUser()).isPresent()
                &&chatLog.getUser().getId()==Integer.parseInt(mUserID))&&!"log".equals(chatLog.getType())? true:false;
        return isSendIsReceiver?0:"log".equals(chatLog.getType())?
                2
                :1;

    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        ChatLog chatLog = list.get(position);
        // A missing convertView, or one whose id differs from the layout id for this row, is
        // replaced by a freshly inflated row of the right class.
        if(!Optional.fromNullable(convertView).isPresent()
                ||convertView.getId()!=getViewIdByType(position)){
            convertView = createViewByType(position);
        }

        // findViewById yields null for an id the inflated layout lacks, which is why name, avatar
        // and time are null-checked before use.
        LinearLayout chatLayout =  ViewHolder.get(convertView, R.id.chat_layout);
        LinearLayout layout =  ViewHolder.get(convertView, R.id.chat_log_layout);
        RoundedImageView ivAvatar = ViewHolder.get(convertView,R.id.iv_avatar);
        TextView tvUserName = ViewHolder.get(convertView,R.id.tv_user_name);
        TextView tvTime = ViewHolder.get(convertView,R.id.tv_time);
        TextView tvMessage = ViewHolder.get(convertView,R.id.tv_message);
        MessageAttchmentView messageAttchmentView=ViewHolder.get(convertView,R.id.tv_attachment_list);
        TextView logMessageView=ViewHolder.get(convertView, R.id.ticket_log_text);


        // Bubble side follows the row class (right for sent, left for received) and the drawable
        // variant follows getIsPublic; log rows keep their layout's background.
        switch (getToSendOrReceive(position, chatLog)) {
            case SEND_MESSAGE:
                if(chatLog.getIsPublic()){
                    chatLayout.setBackgroundResource(R.drawable.chat_right_qp);
                }else {
                    chatLayout.setBackgroundResource(R.drawable.chat_right_private_qp);
                }
                break;
            case RECEIVE_MESSAGE:
                if(chatLog.getIsPublic()){
                    chatLayout.setBackgroundResource(R.drawable.chat_left_qp);
                }else {
                    chatLayout.setBackgroundResource(R.drawable.chat_left_private_qp);
                }
                break;
            default:
                break;
        }

        if(Optional.fromNullable(chatLog).isPresent()){

            if(Optional.fromNullable(tvUserName).isPresent()
                    &&Optional.fromNullable(chatLog.getUser()).isPresent()){
                tvUserName.setText(chatLog.getUser().getName());
            }

            // The bundled head drawable is used when the entry has no user or the user has no
            // photo.
            if(Optional.fromNullable(ivAvatar).isPresent()){
                if(Optional.fromNullable(chatLog.getUser()).isPresent()
                        && Optional.fromNullable(chatLog.getUser().getPhoto()).isPresent()){
                    showImageView(chatLog.getUser().getPhoto(), ivAvatar);
                }else{
                    ivAvatar.setImageResource(R.drawable.head);
                }

            }


            if(Optional.fromNullable(tvTime).isPresent()){
                // createdAt must match "yyyy-MM-dd HH:mm:ss"; it is parsed to a Date, turned into
                // a long and formatted for display by TimeUtil.getChatTime.
                long time = TimeUtil.dateToLong(DateUtils.stringtoDate(chatLog.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
                tvTime.setText(TimeUtil.getChatTime(time));
            }

            // Message text and attachment view share the row, so each media branch shows one and
            // hides the other.
            switch (chatLog.getType()) {
                case "text":
                    tvMessage.setVisibility(View.VISIBLE);
                    messageAttchmentView.setVisibility(View.GONE);
                    if(!Strings.isNullOrEmpty(chatLog.getContent())){
                        SpannableString spannableString= FaceTextUtils.toSpannableString(mBaseActivity, chatLog.getContent());
                        tvMessage.setText(spannableString);
                    }
                    break;
                case "image":
                case "video":
                case "file":
                case "audio":
                    tvMessage.setVisibility(View.GONE);
                    messageAttchmentView.setVisibility(View.VISIBLE);
                    if(Optional.fromNullable(chatLog.getAttachment()).isPresent()){
                        messageAttchmentView.setVisibility(View.VISIBLE);

                        messageAttchmentView.setMessageAttchmentViewData(mBaseActivity,mImageFetcher,mNetWorkRequest);
                        // The attachment view takes a list, so the entry's single attachment is
                        // wrapped in a one-element list.
                        List<Attachment> attachments=new ArrayList<>();
                        attachments.add(chatLog.getAttachment());
                        messageAttchmentView.setmAttachmentViewWithLinearLayout(attachments);
                    }

                    break;
                case "log":
                    // Log text fills the operate_accept_chat pattern with the actor's display name
                    // and an operation label.
                    String logFmatId=mBaseActivity.getString(R.string.operate_accept_chat);

                    User chatLogUser=chatLog.getUser();
                    String userName="";
                    if(Optional.fromNullable(chatLogUser).isPresent()){
                        // Nickname wins; the name is used when the nickname is null or empty, and
                        // an entry without a user gives an empty name.
                        if(Strings.isNullOrEmpty(chatLogUser.getNickname())){
                            userName=chatLogUser.getName();
                        }else{
                            userName=chatLogUser.getNickname();
                        }
                    }
                    // Known operate codes map to localized strings; an unrecognized code is shown
                    // as the raw code, because logString starts as that value.
                    String logString=chatLog.getOperate();
                    switch (chatLog.getOperate()) {
                        case "accept_chat":
                            logString=mBaseActivity.getString(R.string.accept_chat);
                            break;
                        case "quit_chat":
                            logString=mBaseActivity.getString(R.string.quit_chat);
                            break;
                        case "close_chat":
                            logString=mBaseActivity.getString(R.string.close_chat);
                            break;
                        case "response_chat_invite":
                            logString=mBaseActivity.getString(R.string.response_chat_invite);
                            break;
                        case "reject_chat_invite":
                            logString=mBaseActivity.getString(R.string.reject_chat_invite);
                            break;
                        case "request_remote_desk":
                            logString=mBaseActivity.getString(R.string.request_remote_desk);
                            break;
                        case "accept_remote_desk":
                            logString=mBaseActivity.getString(R.string.accept_remote_desk);
                            break;
                        case "reject_remote_desk":
                            logString=mBaseActivity.getString(R.string.reject_remote_desk);
                            break;
                        case "cancel_remote_desk":
                            logString=mBaseActivity.getString(R.string.cancel_remote_desk);
                            break;
                        case "chat_to_ticket":
                            logString=mBaseActivity.getString(R.string.chat_to_ticket);
                            break;
                        case "system_closed_chat":
                            logString=mBaseActivity.getString(R.string.system_closed_chat);
                            break;
                        default:
                            break;
                    }



                    // Example: a user with nickname "Lee" and operate "quit_chat" fills the
                    // pattern with "Lee" and the quit_chat string.
                    String logText=String.format(logFmatId, userName,logString);
                    logMessageView.setText(logText);

                    break;
            }

        }

        return convertView;
    }

    /**
     * Requests the photo at half its stored size; a dimension that halves to zero or less becomes
     * 400, so a 300 by 0 photo is requested at 150 by 400. centerInside keeps the aspect ratio
     * within that box, and the head drawable shows while loading and on error.
     */
    private void showImageView( Attachment photo, ImageView imageView) {
        int newWidth = photo.getWidth().intValue()/2;
        int newHeight = photo.getHeight().intValue()/2;
        if (newWidth <= 0) {
            newWidth = 400;
        }

        if (newHeight <= 0) {
            newHeight = 400;
        }

        Picasso.with(mBaseActivity).load(assemblePicturesDownloadUrl(photo.getContentUrl()))
                .placeholder(R.drawable.head).error(R.drawable.head).resize(newWidth,newHeight).centerInside().into(imageView);
    }

    /**
     * Prefixes the HTTP client host to the attachment path template with the contentUrl token
     * filled in; a null or empty contentUrl gives an empty string.
     */
    private String assemblePicturesDownloadUrl(String contentUrl){
        String assembledString = "";
        if(Strings.isNullOrEmpty(contentUrl)){
            assembledString = "";
        }else{
            Map<String, Object> tokens = ImmutableMap.<String, Object>of("contentUrl",contentUrl );
            assembledString = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()
                    + ValidateUtility.replaceUrlExpression(tokens, "/api/attachment/{contentUrl}");

        }
        return assembledString;
    }



    /**
     * Caches child views per row in a SparseArray kept as the row's tag and keyed by view id, so
     * findViewById runs once per id for each row; a null result counts as a miss and is looked up
     * again next time.
     */
    private static class ViewHolder {

        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

}
