/*
 * Applies the same canvas shift as DrawableCenterButton to a radio button. Here the left compound
 * padding also covers the radio button graphic, so the button graphic, drawableLeft and text are
 * centred as one block.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * 类名: DrawableCenterRadioButton
 * @description: 左侧图标（单选框按钮图和 drawableLeft）和文字作为一个整体在按钮里水平居中的单选按钮。
 */
public class DrawableCenterRadioButton extends RadioButton {

	public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 文字从图标后面开始排，整体的居中由 onDraw 平移画布完成
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Uses the package-private helper, so both widgets compute the offset in the same way.
		canvas.translate(DrawableCenterButton.centerOffset(this), 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
