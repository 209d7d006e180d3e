/*
 * Stand-in for com.github.mikephil.charting.utils.Legend (MPAndroidChart 1.x, not served on
 * Maven Central): how the chart's legend is laid out and drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class Legend {

	public enum LegendPosition {
		BELOW_CHART_BOTTOM
	}

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_BOTTOM;
	private LegendForm mForm = LegendForm.SQUARE;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 5f;
	private int mTextColor = Color.BLACK;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public LegendForm getForm() {
		return mForm;
	}

	/** Space between legend entries, in dp. */
	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	/** Space between the legend and the chart, in dp. */
	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public float getYEntrySpace() {
		return mYEntrySpace;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
