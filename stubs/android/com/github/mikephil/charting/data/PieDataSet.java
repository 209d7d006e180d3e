/*
 * Stand-in for com.github.mikephil.charting.data.PieDataSet (MPAndroidChart 1.x, not served on
 * Maven Central): the slice values of a pie and their colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<Entry> mYVals;
	private final String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();

	public PieDataSet(List<Entry> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	/** The colour of the index-th slice; the colours repeat when there are fewer than slices. */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	public float getYValueSum() {
		float sum = 0f;
		for (Entry e : mYVals) {
			sum += Math.abs(e.getVal());
		}
		return sum;
	}
}
