/*
 * The custom content view for a Crouton notice, with a text, a progress spinner and a close
 * button. The caller must pass in the Crouton via setCrouton, because the close button and
 * closeCroutonLodingView both hide whatever Crouton was stored last. The text can be set from a
 * String or a resource id, and the spinner and close button can each be shown or hidden.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * 这个类是用于自定制 组件,用于自定制一个view视图
 */
public class CustomViewCrouton extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	/** Crouton的Instance */
	private Crouton mCrouton;
	private LayoutInflater mLayoutInflater;

	private TextView mLodingText; // 提示文本信息
	private ProgressBar mProgressBar1; // 进度信息的显示圈
	private ImageButton mCloseButton; // 关闭当前 的customize 组件

	public CustomViewCrouton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCustomViewCrouton(context);
	}

	public CustomViewCrouton(Context context) {
		super(context);
		initCustomViewCrouton(context);
	}

	/** 初始化当前的视图 */
	private void initCustomViewCrouton(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		// The view is inflated without a root, so it gets full-width, wrap-height layout params
		// before being added.
		View mView = mLayoutInflater.inflate(R.layout.crouton_custom_view, null);
		mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mView);

		mLodingText = (TextView) mView.findViewById(R.id.loding_text);
		mProgressBar1 = (ProgressBar) mView.findViewById(R.id.progressBar1);
		mCloseButton = (ImageButton) mView.findViewById(R.id.crouton_custom_close);
		// This view is the close button's listener, so a tap reaches onClick below.
		mCloseButton.setOnClickListener(this);
	}

	/**
	 * 传递Crouton实例
	 * 
	 * @param crouton
	 */
	public void setCrouton(Crouton crouton) {
		mCrouton = crouton;
	}

	/** 设置当前的 提示文本的内容 String */
	public void setLongdingText(String text) {
		mLodingText.setText(text);
	}

	/** 设置 当前的 提示文本 的内容 int */
	public void setLongdingText(int resid) {
		mLodingText.setText(resid);
	}

	/** 设置当前的 关闭 crouton 按钮隐藏或者不隐藏 (隐藏当前的关闭Icon图标) */
	public void hideCloseButton(boolean hide) {
		// GONE also takes the button out of the layout, so the text can use its space.
		if (hide) {
			mCloseButton.setVisibility(View.GONE);
		} else {
			mCloseButton.setVisibility(View.VISIBLE);
		}
	}

	/** 点击事件 关闭当前 的 crouton */
	public void onClick(View v) {
		Crouton.hide(mCrouton);
	}

	/** 信息显示转圈圈的 图片 是否显示或隐藏(默认显示) */
	public void hideProgressBar(boolean hide) {
		// Hiding uses GONE, so the spinner also gives up its layout space.
		if (hide) {
			mProgressBar1.setVisibility(View.GONE);
		} else {
			mProgressBar1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does the same as tapping the close button, for closing the notice from code.
	 */
	public void closeCroutonLodingView(){
		Crouton.hide(mCrouton);
	}
}
