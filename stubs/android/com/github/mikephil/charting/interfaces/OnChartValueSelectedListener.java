/*
 * Stand-in for com.github.mikephil.charting.interfaces.OnChartValueSelectedListener
 * (MPAndroidChart 1.x, not served on Maven Central).
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
