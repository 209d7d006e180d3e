/*
 * Makes a ListView report the height of all its rows when its parent leaves the height
 * unspecified. It can then sit inside a ScrollView or another list row and show every row. EXACTLY
 * and AT_MOST specs pass through unchanged.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 类名: ListViewWithDynamicHeight
 * @description: 高度随内容变化的 ListView。父布局不限制高度时（放在 ScrollView 或别的列表行里），
 *               普通 ListView 只量出一行的高度；这里改为量出全部行的高度，列表就整个显示出来。
 */
public class ListViewWithDynamicHeight extends ListView {

	public ListViewWithDynamicHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 时 ListView 会把各行的高度加起来，给一个足够大的上限即是全部行的高度
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// MeasureSpec keeps the mode in the top two bits, so shifting right by two gives the
			// largest size that fits.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
