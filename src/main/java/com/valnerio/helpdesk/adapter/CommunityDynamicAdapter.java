/*
 * Shows community question activity entries, one row each with the question title, the acting
 * user's name and the creation time. The base adapter inflates listview_item_question_dynamic, and
 * bindView fills the three text views from the nested question and user objects.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.QuestionDynamicLog;
import com.google.common.base.Strings;

public class CommunityDynamicAdapter extends BaseListAdapter<QuestionDynamicLog> {

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;

        TextView mTvCreator;

        TextView mTvCreateTime;
    }

    /**
     * The constructor cast requires the context to be a BaseActivity.
     */
    private BaseActivity mBaseActivity;

    public CommunityDynamicAdapter(Context context) {
        super(context);
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_question_dynamic;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();

        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_question_title);
        ivh.mTvCreator = (TextView) convertView.findViewById(R.id.tv_question_creator);
        ivh.mTvCreateTime = (TextView) convertView.findViewById(R.id.tv_question_createtime);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, QuestionDynamicLog questionDynamicLog, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        ivh.mTvTitle.setText(questionDynamicLog.question.title);
        ivh.mTvCreator.setText(questionDynamicLog.user.name);
        // A null or empty createdAt clears the time view, so a recycled row does not keep the
        // previous entry's time. Otherwise the string is shown unchanged.
        if(Strings.isNullOrEmpty(questionDynamicLog.createdAt)){
            ivh.mTvCreateTime.setText("");
        }else{
            ivh.mTvCreateTime.setText(questionDynamicLog.createdAt);
        }
    }
}
