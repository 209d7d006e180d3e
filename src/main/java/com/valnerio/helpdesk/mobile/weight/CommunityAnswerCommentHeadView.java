/*
 * A header for an answer's detail screen. It inflates its own layout and shows the question's type
 * icon and HTML body, then the answering author's name, relative time, vote count, HTML answer
 * text and avatar. A constructor inflates and binds the child views, so
 * setCommunityAnswerCommentHeadViewDatas can be called at any time afterwards. It needs a non-null
 * question, topic, answer and author.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Answer;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.utils.ParsingHTMLText;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.google.common.base.Optional;

/**
 * 这个头部显示的是当前详细回答页面的 提出的问题
 *
 */
public class CommunityAnswerCommentHeadView extends LinearLayout {
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private RecyclingImageView mQuestionImage; // 问题左侧的 问题类型的图标
	private TextView mQuetionTitle; // 提出的问题的title
	/**
	 * 1、此处有时候是 图片，需要用到图片流减少当前的缓存图片数据的加载
	 */
	private RecyclingImageView mAnswerUserImage; // 回答问题人头像
	private TextView mAnswerUserName; // 回答人的名字
	private TextView mAnswerUserDate; // 回答人的时间信息
	private TextView mAnswerUserVito; // 回答的投票数
	private TextView mAnswerText; // 回答人的回答的文本信息

	private ImageFetcher mImageFetcher;

	public CommunityAnswerCommentHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCommunityHeadView(context);
	}

	public CommunityAnswerCommentHeadView(Context context) {
		super(context);
		initCommunityHeadView(context);
	}

	public CommunityAnswerCommentHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCommunityHeadView(context);
	}

	/** 初始化当前的headerView 视图 */
	public void initCommunityHeadView(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		// A null root means the inflated view has no layout params, so they are set explicitly
		// before it is added.
		View mView = mLayoutInflater.inflate(R.layout.community_answer_comment_head_view, null);
		mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mView);

		// 初始化当前头部的视图
		mQuestionImage = (RecyclingImageView) mView.findViewById(R.id.question_image);
		mQuetionTitle = (TextView) mView.findViewById(R.id.quetion_title);

		mAnswerUserImage = (RecyclingImageView) mView.findViewById(R.id.answer_user_image);
		mAnswerUserName = (TextView) mView.findViewById(R.id.answer_user_name);
		mAnswerUserDate = (TextView) mView.findViewById(R.id.answer_user_date);
		mAnswerUserVito = (TextView) mView.findViewById(R.id.answer_user_vito);
		mAnswerText = (TextView) mView.findViewById(R.id.answer_text);
	}

	/**
	 * 向当前的资源文件里面添加数据
	 * 
	 * @param question
	 * @param answer
	 */
	public void setCommunityAnswerCommentHeadViewDatas(ImageFetcher imageFetcher, Question question, Answer answer) {
		mImageFetcher = imageFetcher;
		// 设置提问 的分类图标
		setQuestionClassification(question.getTopic().getType());
		// fromHtml returns null for an empty body, which leaves the title blank.
		mQuetionTitle.setText(ParsingHTMLText.getInstance().fromHtml(question.getArticleBody()));
		// 设置回答人的姓名
		mAnswerUserName.setText(answer.getAuthor().getName());
		mAnswerUserDate.setText(TimeUtil.getDescriptionTimeFromTimestamp(answer.getCreatedAt()));
		mAnswerUserVito.setText(String.valueOf(answer.getVoteCount()));
		mAnswerText.setText(ParsingHTMLText.getInstance().fromHtml(answer.getBody()));
		// 设置回答人的头像
		if (Optional.fromNullable(answer.getAuthor().getPhoto()).isPresent()) {
			mImageFetcher.loadImage(answer.getAuthor().getPhoto().getContentUrl(), mAnswerUserImage);
		}
	}

	/** 根据当前文章的分类信息设置相应的显示字样 */
	private void setQuestionClassification(String questionType) {
		// For "manage" and for any type not listed here, the icon is left unchanged.
		if (!"manage".equals(questionType)) { // 不是公告( 管理员发的 )
			if ("announcement".equals(questionType)) { // 是公告
				mQuestionImage.setImageResource(R.drawable.announcement_icon);
			} else if ("questions".equals(questionType)) { // 是问题
				mQuestionImage.setImageResource(R.drawable.questions_icon);
			} else if ("articles".equals(questionType)) { // 是文章 文档
				mQuestionImage.setImageResource(R.drawable.articles_icon);
			}
		}
	}
}
