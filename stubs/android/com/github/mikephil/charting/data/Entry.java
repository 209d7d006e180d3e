/*
 * Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart 1.x, not served on
 * Maven Central): one value of a data set and the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {
	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
