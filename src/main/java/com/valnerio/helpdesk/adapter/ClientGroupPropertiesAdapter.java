/*
 * Renders the editable property rows of a client group form. Each row's title picks which of its
 * widgets stay visible: an edit text for typed values, a text view for picked values, a toggle for
 * a yes or no flag, and a detail image. Edits flow back into the backing ClientGroupProperty
 * through a toggle click listener and a text watcher, so callers read the edited values from the
 * adapter's items, not from the views.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.entity.ClientGroupProperty;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.utility.ValueTransform;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ClientGroupPropertiesAdapter extends BaseListAdapter<ClientGroupProperty> {

    public ClientGroupPropertiesAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {

        return R.layout.listview_item_clientgroup_properties;
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) v.findViewById(R.id.tv_cgp_title);
        ivh.mEtContent = (EditText) v.findViewById(R.id.et_cgp_content);
        ivh.mTvContent = (TextView) v.findViewById(R.id.tv_cgp_content);
        ivh.mTbCheck = (ToggleButton) v.findViewById(R.id.tb_cgp_check);
        ivh.mIvDetail = (ImageView) v.findViewById(R.id.iv_cgp_detail);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, ClientGroupProperty data, final int position) {
        final ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ivh.mTvTitle.setText(data.title);

        // The previous bind's watcher is detached first; otherwise the setText calls below would
        // fire it and write this item's text into the item at the position the recycled holder
        // showed before.
        ivh.mEtContent.removeTextChangedListener(ivh.mWatcher);
        // Every widget is made visible and its hint cleared because holders are reused; each case
        // below then hides only what its row does not use.
        ivh.mEtContent.setVisibility(View.VISIBLE);
        ivh.mEtContent.setHint("");
        ivh.mTvContent.setVisibility(View.VISIBLE);
        ivh.mTvContent.setHint("");
        ivh.mTbCheck.setVisibility(View.VISIBLE);
        ivh.mIvDetail.setVisibility(View.VISIBLE);

        // A switch on a String compares with equals, so data.title must be non-null or this
        // throws; titles matching no case fall to the custom-field branch.
        switch (data.title) {
            case "分组名称*":
                ivh.mTvContent.setVisibility(View.GONE);
                ivh.mTbCheck.setVisibility(View.GONE);
                ivh.mIvDetail.setVisibility(View.GONE);
                ivh.mEtContent.setText(data.content);
                break;

            case "共享工单":
                ivh.mEtContent.setVisibility(View.INVISIBLE);
                ivh.mTvContent.setVisibility(View.INVISIBLE);
                ivh.mIvDetail.setVisibility(View.GONE);
                // check is a nullable Boolean and null counts as unchecked; the explicit false
                // branch also clears a checked state left on a reused toggle.
                if (Optional.fromNullable(data.check).isPresent() && data.check) {
                    ivh.mTbCheck.setChecked(true);
                } else {
                    ivh.mTbCheck.setChecked(false);
                }
                break;

            case "绑定客服组":
                ivh.mEtContent.setVisibility(View.GONE);
                ivh.mTbCheck.setVisibility(View.GONE);
                if (Optional.fromNullable(data.serviceDesk).isPresent()) {
                    ivh.mTvContent.setText(ValueTransform.chgServiceDeskName(data.serviceDesk.name));
                } else {
                    ivh.mTvContent.setText("");
                }
                break;

            case "标签":
                ivh.mEtContent.setVisibility(View.GONE);
                ivh.mTbCheck.setVisibility(View.GONE);
                if (Optional.fromNullable(data.tags).isPresent()) {
                    ivh.mTvContent.setText(extractTagContent(data.tags));
                } else {
                    ivh.mTvContent.setText("");
                }
                break;

            case "Email域名":
                ivh.mTvContent.setVisibility(View.GONE);
                ivh.mTbCheck.setVisibility(View.GONE);
                ivh.mIvDetail.setVisibility(View.GONE);
                ivh.mEtContent.setHint("多个用英文逗号分割");
                if (Strings.isNullOrEmpty(data.content)) {
                    ivh.mEtContent.setText("");
                } else {
                    ivh.mEtContent.setText(data.content);
                }
                break;

            case "备注":
                ivh.mTvContent.setVisibility(View.GONE);
                ivh.mTbCheck.setVisibility(View.GONE);
                ivh.mIvDetail.setVisibility(View.GONE);
                ivh.mEtContent.setHint("请在这里添加备注");
                if (Strings.isNullOrEmpty(data.content)) {
                    ivh.mEtContent.setText("");
                } else {
                    ivh.mEtContent.setText(data.content);
                }
                break;

            // Titles matching no case are custom fields. The row title is replaced by the field's
            // own title plus an asterisk only when the field is required, and the field's notes
            // become the hint.
            default:
                ivh.mEtContent.setVisibility(View.GONE);
                ivh.mTbCheck.setVisibility(View.GONE);
                if (Optional.fromNullable(data.customField).isPresent()) {
                    if (data.customField.required) {
                        ivh.mTvTitle.setText(data.customField.title + "*");
                    }
                    ivh.mTvContent.setHint(data.customField.notes);
                    if (Strings.isNullOrEmpty(data.customField.value)) {
                        ivh.mTvContent.setText("");
                    } else {
                        ivh.mTvContent.setText(data.customField.value);
                    }
                }
                break;
        }

        // A new listener is set on every bind, replacing the old one, so the captured position
        // always refers to the item currently shown; the toggle's new state is written straight
        // into that item.
        ivh.mTbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                boolean check = ((CompoundButton) v).isChecked();
                ClientGroupProperty clientGroupProperty = getItem(position);
                clientGroupProperty.check = check;
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Recreated on each bind to capture this position, and kept in the holder so the next bind
        // can detach it. It is attached only after the setText calls above, so filling the field
        // does not write back.
        ivh.mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ClientGroupProperty item = getItem(position);
                // Stores the whole current text, so clearing the field leaves an empty string
                // rather than null.
                item.content = s.toString();
            }
        };
        ivh.mEtContent.addTextChangedListener(ivh.mWatcher);
    }

    /**
     * Joins the names of checked tags with a comma and a space. For A checked, B unchecked and C
     * checked, the result is "A, C"; an empty list or a list with no checked tag gives an empty
     * string.
     */
    private String extractTagContent(List<Tags> tags) {
        StringBuffer sb = new StringBuffer();
        for (Tags tag : tags) {
            if (tag.isChecked()) {
                // Whether a separator is added depends on whether anything has been appended yet,
                // so the first checked tag gets no leading comma even when unchecked tags come
                // before it.
                if (sb.toString().isEmpty()) {
                    sb.append(tag.name);
                } else {
                    sb.append(", " + tag.name);
                }
            }
        }
        return sb.toString();
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
        EditText mEtContent;
        TextView mTvContent;
        ToggleButton mTbCheck;
        ImageView mIvDetail;
        /**
         * Holds the watcher attached by the last bind so the next bind can remove it.
         */
        TextWatcher mWatcher;
    }
}
