/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem (SwipeMenuListView library, not served):
 * one button of a row's swipe menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	/** The width of the button, in pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}

	Drawable getBackground() {
		return mBackground;
	}

	Drawable getIcon() {
		return mIcon;
	}

	int getWidth() {
		return mWidth;
	}
}
