/*
 * Lists search-history strings, one text view per row, each shown exactly as stored, using the row
 * that the base adapter inflates and passes to bindView.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.application.BaseActivity;

public class GlobalSearchAdapter extends BaseListAdapter<String> {

    private class ItemViewHolder extends ViewHolder {
        TextView mTvRecord;
    }

    private BaseActivity mBaseActivity;

    public GlobalSearchAdapter(Context context) {
        super(context);
        // The cast requires the context to be a BaseActivity.
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_search_history;
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ItemViewHolder ivh = new ItemViewHolder();

        ivh.mTvRecord = (TextView) convertView.findViewById(R.id.tv_sh_record);

        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, String s, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        ivh.mTvRecord.setText(s);
    }
}
