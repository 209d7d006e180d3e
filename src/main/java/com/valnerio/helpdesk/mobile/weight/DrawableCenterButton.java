/*
 * Centres the left drawable and the text together. The text is laid out left-aligned right after
 * the icon, then the whole drawing is shifted right by half the leftover width. The radio-button
 * variant uses the same offset helper.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

/**
 * 类名: DrawableCenterButton
 * @description: 左侧图标和文字作为一个整体在按钮里水平居中的按钮（普通 Button 的 drawableLeft
 *               贴在左边，只有文字居中）。
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 文字从图标后面开始排，整体的居中由 onDraw 平移画布完成
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// save and restore keep the translation from affecting anything drawn after this view.
		canvas.translate(centerOffset(this), 0);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * 左侧图标、图标间距和文字的总宽度居中到内边距以内的区域时，画布要向右平移的距离
	 */
	static float centerOffset(TextView view) {
		float textWidth = view.getPaint().measureText(view.getText().toString());
		// Compound padding minus plain padding is the icon width plus the drawable padding.
		// Example: width 200, padding 10 on each side, a 24px icon with a 6px gap and 60px of text
		// give body 90, space 180 and offset (180 - 90) / 2 = 45.
		float bodyWidth = view.getCompoundPaddingLeft() - view.getPaddingLeft() + textWidth;
		float space = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		return (space - bodyWidth) / 2;
	}
}
