/*
 * Binds the preference list, where each row has a title and a toggle. On click, the toggle's state
 * is copied into the row's Preference and reported through OnListenCheckClick. Row 1 is special:
 * when its preference is checked, an extra section shows its content, a time text, and tapping
 * that section opens DisturbPeriodActivity for a result. Toggling row 1 redraws the list, so the
 * section appears or hides at once. The listener must be set through setOnListenCheckClick before
 * any toggle is clicked, since the click handlers call it without a null check.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.mobile.ui.mine.seting.DisturbPeriodActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.Preference;
import com.valnerio.helpdesk.utility.ValueTransform;

public class MinePreferenceAdapter extends BaseListAdapter<Preference> {

    private BaseActivity mBaseActivity;
    private OnListenCheckClick mOnListenCheckClick;

    public MinePreferenceAdapter(Context context) {
        super(context);
        // The context must be a BaseActivity, because it is later used to start an activity for a
        // result.
        mBaseActivity = (BaseActivity) context;
    }

    public void setOnListenCheckClick(OnListenCheckClick onListenCheckClick) {
        mOnListenCheckClick = onListenCheckClick;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_mine_preference;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) convertView.findViewById(R.id.tv_mine_pref_title);
        ivh.mTbCheck = (ToggleButton) convertView.findViewById(R.id.tb_mine_pref_check);
        ivh.mLLExtend = (LinearLayout) convertView.findViewById(R.id.ll_mine_pref_extend);
        ivh.mTvContent = (TextView) convertView.findViewById(R.id.tv_mine_pref_content);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, final Preference preference, final int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        // The section is hidden first because the holder may be reused from row 1 with the section
        // shown.
        ivh.mLLExtend.setVisibility(View.GONE);

        ivh.mTvTitle.setText(preference.title);
        ivh.mTbCheck.setChecked(preference.check);

        if (position == 1) {
            if (preference.check) {
                // The time text is captured at bind time and sent as the "time" extra; the result
                // comes back to mBaseActivity under REQUEST_DND_TIME.
                final String time = preference.content;
                ivh.mTvContent.setText(preference.content);
                ivh.mLLExtend.setVisibility(View.VISIBLE);
                ivh.mLLExtend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mBaseActivity, DisturbPeriodActivity.class);
                        intent.putExtra("time", time);
                        mBaseActivity.startActivityForResult(intent, ValueTransform.REQUEST_DND_TIME);
                    }
                });
            } else {
                ivh.mLLExtend.setVisibility(View.GONE);
            }
            ivh.mTbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is updated before notifyDataSetChanged, so the rebind of row 1
                    // reads the new check state and shows or hides the section to match.
                    Preference pref = getItem(1);
                    pref.check = ((ToggleButton) view).isChecked();
                    notifyDataSetChanged();
                    mOnListenCheckClick.onCheckClick(pref);
                }
            });
        } else {
            ivh.mTbCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Other rows only update their item and notify the listener; their layout does
                    // not depend on the check state.
                    Preference pref = getItem(position);
                    pref.check = ((ToggleButton) view).isChecked();
                    mOnListenCheckClick.onCheckClick(pref);
                }
            });
        }
    }

    /**
     * Receives the Preference after its check field has been set to the toggle's new state.
     */
    public interface OnListenCheckClick {
        void onCheckClick(Preference preference);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
        ToggleButton mTbCheck;
        LinearLayout mLLExtend;
        TextView mTvContent;
    }
}
