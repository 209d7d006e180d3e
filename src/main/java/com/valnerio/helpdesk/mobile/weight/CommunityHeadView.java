/*
 * The community screen's search header: a clearable search field, a search button and an
 * ask-question button. The view only inflates and exposes these controls. Callers attach the text
 * watcher and the click listeners, and can read the field through getInputeBoxEditText.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnerio.helpdesk.R;

/**
 * 这个 heathView 表示当前在社区界面的头部 想要添加的控件 输入框 搜索 按钮
 */
public class CommunityHeadView extends LinearLayout {
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private ClearEditText mCommunityEdit; // 问答搜索条
	private Button mCommunitySearch; // 点击搜脾 或者 直接提问的 search 按钮
	private Button mCommunityQuestion; // 点击 提出问题的按钮

	public CommunityHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCommunityHeadView(context);
	}

	public CommunityHeadView(Context context) {
		super(context);
		initCommunityHeadView(context);
	}

	public CommunityHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCommunityHeadView(context);
	}

	/** 初始化当前的headerView 视图 */
	public void initCommunityHeadView(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		// No layout params are set here, so addView gives the inflated view this LinearLayout's
		// defaults.
		View mView = mLayoutInflater.inflate(R.layout.community_lssue_head_view, null);
		addView(mView);
		mCommunityEdit = (ClearEditText) mView.findViewById(R.id.community_search_edit);
		mCommunitySearch = (Button) mView.findViewById(R.id.community_search_button);
		mCommunityQuestion = (Button) mView.findViewById(R.id.community_question_button);
	}

	/** 绑定search输入框的事件,这个事件是textchange事件push进来的 */
	public void bindingInputBoxEvent(TextWatcher wather) {
		// Watchers are added, not replaced, so calling this twice makes both watchers fire on
		// every change.
		mCommunityEdit.addTextChangedListener(wather);
	}

	/** 绑定搜索按钮 */
	public void bindSearchButtonEvent(View.OnClickListener clickListener) {
		// Setting a click listener replaces any earlier one on this button.
		mCommunitySearch.setOnClickListener(clickListener);
	}

	/** 绑定 提出问题按钮的点击事件push进来 */
	public void bindingQuestionButtonEvent(View.OnClickListener clickListener) {
		mCommunityQuestion.setOnClickListener(clickListener);
	}

	/** 获取文本输入框的实例 */
	public EditText getInputeBoxEditText() {
		return mCommunityEdit;
	}
}
