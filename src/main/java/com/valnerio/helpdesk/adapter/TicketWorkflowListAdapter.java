/*
 * Lists workflow templates with their name and a summary of their node chain, built by getContent.
 * bindView writes that summary back into the template's content field, so it is set only for
 * templates whose rows have been bound. A template without nodes shows empty text and leaves its
 * content field as it was.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate.TemplateNode;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.utility.ValueTransform;
import com.google.common.base.Optional;

import java.util.List;

public class TicketWorkflowListAdapter extends BaseListAdapter<WorkFlowTemplate> {

    public TicketWorkflowListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_workflow_list;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mIvOption = (ImageView) convertView.findViewById(R.id.iv_wf_option);
        ivh.mTvName = (TextView) convertView.findViewById(R.id.tv_wf_name);
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_wf_content);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, WorkFlowTemplate workflowTemplate, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        ivh.mTvName.setText(workflowTemplate.name);

        // A null node list shows empty text and skips the write-back, so content keeps any earlier
        // value.
        if (Optional.fromNullable(workflowTemplate.templateNodes).isPresent()) {
            String content = getContent(workflowTemplate.templateNodes);
            ivh.mTvContent.setText(content);
            // Changes the entity itself, so code reading content later sees the summary from the
            // latest bind.
            workflowTemplate.content = content;
        } else {
            ivh.mTvContent.setText("");
        }
    }

    /**
     * Joins one name per node in list order with " >> " between them. A node with an engineer
     * contributes the engineer's user name, and one without contributes its service desk name
     * passed through ValueTransform.chgServiceDeskName. For example, an engineer named E followed
     * by a desk D gives "E >> " plus the transformed D, and an empty list gives "".
     */
    private String getContent(List<TemplateNode> tns) {
        StringBuffer sb = new StringBuffer();
        for (TemplateNode tn : tns) {
            // The separator is chosen by whether the buffer is still empty, not by the node's
            // position, so an empty first name makes the next name appear without a leading " >>
            // ".
            if (sb.toString().isEmpty()) {
                if (Optional.fromNullable(tn.engineer).isPresent()) {
                    sb.append(tn.engineer.user.name);
                } else {
                    sb.append(ValueTransform.chgServiceDeskName(tn.servicedesk.name));
                }
            } else {
                if (Optional.fromNullable(tn.engineer).isPresent()) {
                    sb.append(" >> " + tn.engineer.user.name);
                } else {
                    sb.append(" >> " + ValueTransform.chgServiceDeskName(tn.servicedesk.name));
                }
            }
        }
        return sb.toString();
    }

    private class ItemViewHolder extends ViewHolder {
        ImageView mIvOption;
        TextView mTvName;
        TextView mTvContent;
    }
}
