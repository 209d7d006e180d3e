/*
 * Stand-in for net.yscs.android.square_progressbar.utils.PercentStyle (square-progressbar
 * library, not served): how SquareProgressBar writes the percentage.
 */
package net.yscs.android.square_progressbar.utils;

import android.graphics.Paint;

public class PercentStyle {
	private final Paint.Align mAlign;
	private final float mTextSize;
	private final boolean mPercentSign;

	/**
	 * @param align where the text sits horizontally
	 * @param textSize the text size, in dp
	 * @param percentSign whether a % follows the number
	 */
	public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
		mAlign = align;
		mTextSize = textSize;
		mPercentSign = percentSign;
	}

	public Paint.Align getAlign() {
		return mAlign;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public boolean isPercentSign() {
		return mPercentSign;
	}
}
