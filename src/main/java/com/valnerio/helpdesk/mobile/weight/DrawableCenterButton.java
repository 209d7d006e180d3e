package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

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
		// 左侧图标、图标间距和文字的总宽度，居中到内边距以内的区域
		float textWidth = getPaint().measureText(getText().toString());
		float bodyWidth = getCompoundPaddingLeft() - getPaddingLeft() + textWidth;
		float space = getWidth() - getPaddingLeft() - getPaddingRight();
		canvas.save();
		canvas.translate((space - bodyWidth) / 2, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
