/*
 * Stand-in for com.github.mikephil.charting.data.PieData (MPAndroidChart 1.x, not served on
 * Maven Central): the x labels and the one data set of a pie chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData {
	private final List<String> mXVals;
	private final PieDataSet mDataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSet = dataSet;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}
}
