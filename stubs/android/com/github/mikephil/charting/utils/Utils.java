/*
 * Stand-in for com.github.mikephil.charting.utils.Utils (MPAndroidChart 1.x, not served on
 * Maven Central): dp to pixel conversion with the system display metrics.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public class Utils {

	public static float convertDpToPixel(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().densityDpi / 160f;
	}
}
