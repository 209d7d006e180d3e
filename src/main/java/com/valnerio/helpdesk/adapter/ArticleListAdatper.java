/*
 * Binds question records to rows of the article list: getViewHolder looks up the title and author
 * views once per inflated row, and bindView fills them for each position through the base adapter.
 */
package com.valnerio.helpdesk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.entity.Question;

public class ArticleListAdatper extends BaseListAdapter<Question> {

    public ArticleListAdatper(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.listview_item_article;
    }

    @Override
    protected ViewHolder getViewHolder(View v) {
        ItemViewHolder ivh = new ItemViewHolder();
        ivh.mTvTitle = (TextView) v.findViewById(R.id.tv_article_title);
        ivh.mTvAuthor = (TextView) v.findViewById(R.id.tv_article_author);
        return ivh;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, Question data, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;

        ivh.mTvTitle.setText(data.title);

        // Builds the author line from the author's name and the creation time as positional
        // arguments 1 and 2; data.author must be non-null here or this line throws.
        String author = String.format("%1$s 发表于%2$s", data.author.name, data.createdAt);
        ivh.mTvAuthor.setText(author);
    }

    private class ItemViewHolder extends ViewHolder {
        TextView mTvTitle;
        TextView mTvAuthor;
    }
}
