/*
 * Feeds a list view with community topics, one row per topic showing a type icon, the name, a
 * counts line, a right-side image and a follow button. It keeps its own list of Topic objects. The
 * list is replaced through the constructor or setter, appended to through another setter, and read
 * by position in getView. When the button is enabled, a tap posts a subscribe or unsubscribe
 * request for that topic. A reply with status "0" changes the topic's flag, redraws the list and
 * shows an info message. No outside listener exists here.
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
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Topic;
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

public class CommunityTopicAdapter extends BaseAdapter {

    /**
     * Fixed at construction; when false, getView leaves the button's visibility and click listener
     * alone.
     */
    private boolean isShowAttentionButton;
    private LayoutInflater mLayoutInflater;
    private BaseActivity mBaseActivity;
    private NetWorkSendRequest mNetWorkSendRequest;
    /**
     * The adapter's own list; setters copy elements in rather than keeping the caller's list.
     */
    private List<Topic> mCommunityTopic = new ArrayList<Topic>();

    public CommunityTopicAdapter(BaseActivity baseActivity, List<Topic> mCommunityTopic, NetWorkSendRequest mNetWorkSendRequest, boolean isShowAttentionButton){
        this.mBaseActivity = baseActivity;
        mLayoutInflater = LayoutInflater.from(baseActivity);
        this.mNetWorkSendRequest = mNetWorkSendRequest;
        this.isShowAttentionButton = isShowAttentionButton;
        addCommunityTopicDatas(mCommunityTopic);
    }

    /**
     * A null or empty list keeps the current rows; this method does not request a redraw.
     */
    public void setCommunityTopicDatas(List<Topic> mCommunityTopic){
        addCommunityTopicDatas(mCommunityTopic);
    }

    /**
     * Appends without clearing and without notifying the list.
     */
    public void setCommunityTopicMoreDatas(List<Topic> mCommunityTopic) {
        this.mCommunityTopic.addAll(mCommunityTopic);
    }

    /**
     * Clears the old rows only when the incoming list is non-null with at least one element.
     */
    private void addCommunityTopicDatas(List<Topic> mCommunityTopic){
        if (Optional.fromNullable(mCommunityTopic).isPresent() && mCommunityTopic.size() > 0) {
            this.mCommunityTopic.clear();
            this.mCommunityTopic.addAll(mCommunityTopic);
        }
    }

    @Override
    public int getCount() {
        return mCommunityTopic.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommunityTopic.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommunityTopicViewHolder viewHolder;
        // Reuses the question row layout and adds a fifth cached view, the right-side image, which
        // the holder keeps for later binds.
        if (convertView == null) {
            viewHolder = new CommunityTopicViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.community_lssue_fragment_adapter, null, false);
            viewHolder.communityImage = (ImageView) convertView.findViewById(R.id.community_lssue_image);
            viewHolder.communityTitle = (TextView) convertView.findViewById(R.id.community_lssue_title);
            viewHolder.communityDetailed = (TextView) convertView.findViewById(R.id.community_lssue_detailde);
            viewHolder.attentionButton = (Button) convertView.findViewById(R.id.community_topic_attention_button);
            viewHolder.rightImage = (ImageView) convertView.findViewById(R.id.community_right_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommunityTopicViewHolder) convertView.getTag();
        }

        // Made visible on every bind, whether the row is new or recycled.
        viewHolder.rightImage.setVisibility(View.VISIBLE);
        Topic topic = mCommunityTopic.get(position);
        viewHolder.communityTitle.setText(topic.getName());
        // The icon comes from the topic's own type: "announcement", "questions" and "articles" get
        // an icon, and any other value gets none.
        questionClassification(topic.getType(), viewHolder);
        // The label is set only when the flag is non-null; otherwise the recycled label stays.
        if(Optional.fromNullable(topic.getSubscribed()).isPresent()){
            updateAttentionButtonText(topic.getSubscribed(), viewHolder);
        }
        // Only two values go to this format resource: the question count, then the subscription
        // count.
        viewHolder.communityDetailed.setText(String.format(mBaseActivity.getString(R.string.community_detailed_topic_text),
                topic.getQuestionCount(), topic.getSubscriptionCount()));
        if (isShowAttentionButton) {
            viewHolder.attentionButton.setVisibility(View.VISIBLE);
            // The listener captures this bind's position and replaces whatever listener the
            // recycled button had.
            viewHolder.attentionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    sendTopicSubscribe(position);
                }
            });
        }

        return convertView;
    }

    /**
     * "manage" and any unknown type show no icon, so a recycled row does not keep its last image.
     */
    private void questionClassification(String type, CommunityTopicViewHolder viewHolder){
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

    private void updateAttentionButtonText(boolean attention, CommunityTopicViewHolder viewHolder){
        if(attention){
            viewHolder.attentionButton.setText("取消关注");
        }
        else{
            viewHolder.attentionButton.setText("+关注");
        }
    }

    /**
     * Picks the endpoint from the current flag; a null flag is treated as not subscribed.
     * The local flag changes only after the server answers with status "0".
     */
    public void sendTopicSubscribe(final int position) {
        // A null topic id throws here before any request is built; the map key fills the {topicId}
        // placeholder in either path.
        final Topic topic = mCommunityTopic.get(position);
        Map<String, Object> parameter = ImmutableMap.<String, Object>of("topicId", topic.getId()
                .toString());
        // Boolean.TRUE.equals sends a null flag to the subscribe branch without unboxing.
        if (Boolean.TRUE.equals(topic.getSubscribed())) {
            mNetWorkSendRequest.post(ValidateUtility.replaceUrlExpression(parameter, "/api/topic/{topicId}/unsubscribe.json"), new NetAsynHttpRequestCallBack() {

                @Override
                public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers,
                                               Object msg) {
                    // The reply is applied to the topic captured when the request was sent. No
                    // outside listener is told of the result.
                    returnsDataDetermineWhetherCorrect(msg.toString(), topic, false);
                }

                @Override
                public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    // A network failure leaves the flag and the label unchanged and shows only the
                    // error alert.
                    mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
                }

                @Override
                public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                    return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
                }
            });
        } else {
            mNetWorkSendRequest.post(ValidateUtility.replaceUrlExpression(parameter, "/api/topic/{topicId}/subscribe.json"), new NetAsynHttpRequestCallBack() {

                @Override
                public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers,
                                               Object msg) {
                    // Passes true as the value to store if the server accepts the subscription.
                    returnsDataDetermineWhetherCorrect(msg.toString(), topic, true);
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
     * Parses through the hosting activity; a non-null result with status "0" counts as success,
     * and anything else shows the error alert.
     */
    private void returnsDataDetermineWhetherCorrect(String json, Topic topic, boolean state) {
        ResultCodeObject<Map<String, Object>> mapResultCode = mBaseActivity.parsingMapObjectjson(json);
        if (Optional.fromNullable(mapResultCode).isPresent()
                && mapResultCode.getStatus().equals("0")) {
            // The change is made on the shared Topic object, then notifyDataSetChanged redraws
            // every visible row so the button labels update.
            topic.setSubscribed(state);
            notifyDataSetChanged();
            // Confirms success with an info-style message, which the question adapter does not
            // show.
            showSubscribeCroutonMessage("操作成功!");
        } else {
            mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
        }
    }

    private void showSubscribeCroutonMessage(String msg){
        mBaseActivity.showCroutonMessage(msg, Style.INFO, Configuration.DEFAULT);
    }

    /**
     * 社区话题的容器
     */
    private class CommunityTopicViewHolder {
        private ImageView communityImage;
        private ImageView rightImage;
        private TextView communityTitle;
        private TextView communityDetailed;
        private Button attentionButton;
    }
}
