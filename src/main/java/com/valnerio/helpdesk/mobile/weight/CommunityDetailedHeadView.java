/*
 * The header of a single community question. It inflates its own layout in each constructor, and
 * setHeadContent then fills the title as plain text, the body parsed from HTML and a type icon
 * chosen from the topic's type string.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.utils.ParsingHTMLText;
import com.google.common.base.Optional;

/**
 * 这个 类表示的是社区的单个问题界面 头部视图显示 标题 和 文本信息
 * 
 *
 */
public class CommunityDetailedHeadView extends LinearLayout {

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private TextView mHeadTitleView; // 头部界面的标题
	private TextView mHeadDetiledView; // 头部界面的文本信息
	private RecyclingImageView mHeadImage; // 当前头部界面的图标

	public CommunityDetailedHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCommunityHeadView(context);
	}

	public CommunityDetailedHeadView(Context context) {
		super(context);
		initCommunityHeadView(context);
	}

	public CommunityDetailedHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCommunityHeadView(context);
	}

	/** 初始化当前的headerView 视图 */
	public void initCommunityHeadView(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		// The view is inflated with no root, so its match-width, wrap-height layout params are set
		// by hand before it is added.
		View mView = mLayoutInflater.inflate(R.layout.community_detailed_head_view, null);
		mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mView);
		mHeadTitleView = (TextView) mView.findViewById(R.id.cdh_title);
		mHeadDetiledView = (TextView) mView.findViewById(R.id.cdh_detailed);
		mHeadImage = (RecyclingImageView) mView.findViewById(R.id.cdh_image);
	}

	/**
	 * 根据传入的model来组建当前的头部视图
	 * 
	 * @param question
	 */
	public void setHeadContent(Question question) {
		// A null question leaves the header untouched. A non-null question must still have a
		// non-null topic.
		if (Optional.fromNullable(question).isPresent()) {
			setHeadTitleView(question.getTitle());
			setHeadDetiledView(question.getArticleBody());
			setTopicClassification(question.getTopic().getType());
		}
	}

	/** 设置问题title文本框的内容 */
	private void setHeadTitleView(String title) {
		mHeadTitleView.setText(title);
	}

	/** 设置问题文本内容的文本框内容 */
	private void setHeadDetiledView(String detiled) {
		// An empty or null body parses to null, which clears the text view.
		mHeadDetiledView.setText(ParsingHTMLText.getInstance().fromHtml(detiled));
	}

	/** 根据当前文章的分类信息设置相应的显示字样 */
	private void setTopicClassification(String questionType) {
		// For "manage" or an unknown type the icon is not changed, so a reused header keeps its
		// previous icon.
		if (!"manage".equals(questionType)) { // 不是公告( 管理员发的 )
			if ("announcement".equals(questionType)) { // 是公告
				mHeadImage.setImageResource(R.drawable.announcement_icon);
			} else if ("questions".equals(questionType)) { // 是问题
				mHeadImage.setImageResource(R.drawable.questions_icon);
			} else if ("articles".equals(questionType)) { // 是文章 文档
				mHeadImage.setImageResource(R.drawable.articles_icon);
			}
		}
	}
}
