/*
 * Feeds a list view with community questions, one row per question showing a type icon, the title,
 * an author-and-counts line and a follow button. The adapter keeps its own list of Question
 * objects. The constructor and setter replace that list, another setter appends to it, and getView
 * reads it by position. When the button is enabled at construction, a tap posts a subscribe or
 * unsubscribe request through the caller's request sender. The hosting activity parses the reply,
 * and only a status of "0" changes the question's flag and redraws the list.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommunityLessueAdapter extends BaseAdapter {

    /**
     * Fixed at construction; when false, getView never changes the button's visibility or click
     * listener.
     */
    private boolean isShowAttentionButton;
    private LayoutInflater mLayoutInflater;
    private BaseActivity mBaseActivity;
    /**
     * Optional; it is called only from the unsubscribe success callback.
     */
    private attentionOnClickListener mAttentionOnClickListener;
    private NetWorkSendRequest mNetWorkSendRequest;
    /**
     * The adapter's own list: setters copy elements into it with addAll, so later changes to the
     * caller's list are not seen here.
     */
    private List<Question> mCommunityLessues = new ArrayList<Question>();

    /**
     * Receives the current index of a question after an unsubscribe reply arrives.
     */
    public interface attentionOnClickListener {
        void OnClickListener(int location);
    }

    public CommunityLessueAdapter(BaseActivity baseActivity, List<Question> mCommunityLessuDatas,
                                  NetWorkSendRequest mNetWorkSendRequest, boolean isShowAttentionButton) {
        this.mBaseActivity = baseActivity;
        mLayoutInflater = LayoutInflater.from(mBaseActivity);
        this.mNetWorkSendRequest = mNetWorkSendRequest;
        this.isShowAttentionButton = isShowAttentionButton;
        addCommunityLessuDatas(mCommunityLessuDatas);
    }

    /**
     * A null or empty list leaves the current rows as they are; this method does not call
     * notifyDataSetChanged itself.
     */
    public void setCommunityLessuDatas(List<Question> mCommunityLessuDatas) {
        addCommunityLessuDatas(mCommunityLessuDatas);
    }

    /**
     * Appends after the existing rows without clearing them; no redraw is requested here.
     */
    public void setCommunityLessuMoreDatas(List<Question> mCommunityLessuMoreDatas) {
        mCommunityLessues.addAll(mCommunityLessuMoreDatas);
    }

    /**
     * A position at or past the end is ignored; a valid removal redraws the list at once.
     */
    public void remove(int position) {
        if (mCommunityLessues.size() > position) {
            mCommunityLessues.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The old rows are cleared only when the new list has at least one element, so passing null or
     * an empty list keeps what was shown.
     */
    private void addCommunityLessuDatas(List<Question> mCommunityLessuDatas) {
        if (Optional.fromNullable(mCommunityLessuDatas).isPresent() && mCommunityLessuDatas.size() > 0) {
            mCommunityLessues.clear();
            mCommunityLessues.addAll(mCommunityLessuDatas);
        }
    }

    public void setAttentionOnClickListener(attentionOnClickListener onClickListener) {
        this.mAttentionOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mCommunityLessues.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunityLessues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommunityLessueViewHolder viewHolder;
        // Rows are recycled: a new row inflates the layout once and caches its four views in a
        // holder kept as the view's tag, and a reused row reads that holder back.
        if (convertView == null) {
            viewHolder = new CommunityLessueViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.community_lssue_fragment_adapter, null, false);
            viewHolder.communityImage = (ImageView) convertView.findViewById(R.id.community_lssue_image);
            viewHolder.communityTitle = (TextView) convertView.findViewById(R.id.community_lssue_title);
            viewHolder.communityDetailed = (TextView) convertView.findViewById(R.id.community_lssue_detailde);
            viewHolder.attentionButton = (Button) convertView.findViewById(R.id.community_topic_attention_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommunityLessueViewHolder) convertView.getTag();
        }

        Question question = mCommunityLessues.get(position);
        viewHolder.communityTitle.setText(question.getTitle());
        // getTopic() and getAuthor() are dereferenced directly, so each question must carry both.
        questionClassification(question.getTopic().getType(), viewHolder);
        // Passes the author name, vote count, comment count and subscription count, in that order,
        // to the format resource.
        viewHolder.communityDetailed.setText(String.format(mBaseActivity.getString(R.string.community_detailed_text),
                question.getAuthor().getName(), question.getVoteCount(), question.getCommentCount(), question.getSubscriptionCount()));
        // The label is set only when the flag is known; a null flag leaves the label unchanged.
        if (Optional.fromNullable(question.getSubscribed()).isPresent()) {
            updateAttentionButtonText(question.getSubscribed(), viewHolder);
        }
        if (isShowAttentionButton) {
            viewHolder.attentionButton.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind and captures this call's position, so a
            // recycled button acts on the row it currently shows.
            viewHolder.attentionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    sendQuestionSubscribe(position);
                }
            });
        }

        return convertView;
    }

    /**
     * "manage" and any unknown type show no icon, so a recycled row does not keep its last image.
     */
    private void questionClassification(String type, CommunityLessueViewHolder viewHolder) {
        viewHolder.communityImage.setImageDrawable(null);
        if ("manage".equals(type)) {
        } else if ("announcement".equals(type)) { //公告
            viewHolder.communityImage.setImageResource(R.drawable.announcement_icon);
        } else if ("questions".equals(type)) { //问答
            viewHolder.communityImage.setImageResource(R.drawable.questions_icon);
        } else if ("articles".equals(type)) {//文章
            viewHolder.communityImage.setImageResource(R.drawable.articles_icon);
        }
    }

    /**
     * true shows the unfollow label and false shows the follow label.
     */
    private void updateAttentionButtonText(boolean attention, CommunityLessueViewHolder viewHolder) {
        if (attention) {
            viewHolder.attentionButton.setText("取消关注");
        } else {
            viewHolder.attentionButton.setText("+关注");
        }
    }

    /**
     * Picks the endpoint from the current flag; a null flag is treated as not subscribed.
     * The local flag changes only after the server answers with status "0".
     */
    public void sendQuestionSubscribe(final int position) {
        // The id becomes the value for the {questionId} placeholder in either path; a null id
        // throws here before any request is sent.
        final Question question = mCommunityLessues.get(position);
        Map<String, Object> parameter = ImmutableMap.<String, Object>of("questionId", question.getId().toString());
        // Boolean.TRUE.equals sends a null flag down the subscribe branch instead of failing on
        // unboxing.
        if (Boolean.TRUE.equals(question.getSubscribed())) {
            mNetWorkSendRequest.post(ValidateUtility.replaceUrlExpression(parameter, "/api/question/{questionId}/unsubscribe.json"), new NetAsynHttpRequestCallBack() {

                @Override
                public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers,
                                               Object msg) {
                    // The reply is applied to the question captured when the request was sent,
                    // and the listener gets that question's current position.
                    returnsDataDetermineWhetherCorrect(msg.toString(), question, false);
                    // indexOf compares with equals; if the question has left the list in the
                    // meantime it returns -1 and the listener is skipped. The listener is called
                    // whether or not the status was "0".
                    int index = mCommunityLessues.indexOf(question);
                    if (index >= 0 && Optional.fromNullable(mAttentionOnClickListener).isPresent()) {
                        mAttentionOnClickListener.OnClickListener(index);
                    }
                }

                @Override
                public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    // A transport failure only shows an alert; the flag and the button stay as
                    // they were.
                    mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
                }

                @Override
                public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                    // Each request resolves its reply with the default policy, bound to the
                    // hosting activity.
                    return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
                }
            });
        } else {
            mNetWorkSendRequest.post(ValidateUtility.replaceUrlExpression(parameter, "/api/question/{questionId}/subscribe.json"), new NetAsynHttpRequestCallBack() {

                @Override
                public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers,
                                               Object msg) {
                    // Unlike the unsubscribe path, no listener is told after subscribing.
                    returnsDataDetermineWhetherCorrect(msg.toString(), question, true);
                }

                @Override
                public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
                }

                @Override
                public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                    return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
                }
            });
        }
    }

    /**
     * state is the value to store on success, not the current flag. Success needs a non-null
     * parsed result whose status equals "0". A null result or any other status shows the network
     * error alert instead.
     */
    private void returnsDataDetermineWhetherCorrect(String json, Question question, boolean state) {
        ResultCodeObject<Map<String, Object>> mapResultCode = mBaseActivity.parsingMapObjectjson(json);
        if (Optional.fromNullable(mapResultCode).isPresent()
                && mapResultCode.getStatus().equals("0")) {
            // Updates the shared Question in place, then redraws so the button label follows the
            // new flag.
            question.setSubscribed(state);
            notifyDataSetChanged();
        } else {
            mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
        }
    }

    private void showSubscribeCroutonMessage(String msg) {
        mBaseActivity.showCroutonMessage(msg, Style.INFO, Configuration.DEFAULT);
    }

    /**
     * 社区问题的容器
     */
    private class CommunityLessueViewHolder {
        private ImageView communityImage;
        private TextView communityTitle;
        private TextView communityDetailed;
        private Button attentionButton;
    }
}
