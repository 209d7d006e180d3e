/*
 * Draws equal-width tab titles, and an underline under the selected tab, straight onto the canvas
 * without child views. Selection flows both ways through setTabIndex: a tap picks the tab under
 * the finger and moves the attached ViewPager, and a page change in the pager calls back into
 * setTabIndex. The getCurrentItem check keeps these two paths from calling each other again.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 页签条：标题等分横排，选中的页签文字高亮、下方画一条指示线；点页签切换 ViewPager 的页，
 * 翻页时跟着选中
 */
public class NavigationTabStrip extends View {

	private static final int COLOR_ACTIVE = Color.rgb(0x2c, 0x97, 0xde);
	private static final int COLOR_INACTIVE = Color.GRAY;

	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mTitles = new String[0];
	/**
	 * Starts at 0, which is also the index shown when no ViewPager is attached.
	 */
	private int mTabIndex;
	private ViewPager mViewPager;

	public NavigationTabStrip(Context context) {
		this(context, null);
	}

	public NavigationTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		mStripPaint.setColor(COLOR_ACTIVE);
	}

	public void setTitles(String[] titles) {
		mTitles = titles;
		invalidate();
	}

	/**
	 * @param index 选中的页签
	 * @param force true 时即使已选中也重画
	 */
	public void setTabIndex(int index, boolean force) {
		// force redraws and resyncs the pager even when the index is already the current one.
		if (index == mTabIndex && !force) {
			return;
		}
		mTabIndex = index;
		// Skipped when the pager is already on this page, e.g. when the call came from
		// onPageSelected.
		if (mViewPager != null && mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTabIndex(position, false);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && mTitles.length > 0 && getWidth() > 0) {
			// Tap x divided by the tab width; e.g. width 900 with 3 titles gives 300 px tabs, so x
			// 650 selects tab 2. The clamp handles touches at or beyond the edges.
			int index = (int) (event.getX() / (getWidth() / (float) mTitles.length));
			setTabIndex(Math.max(0, Math.min(mTitles.length - 1, index)), false);
		}
		// Consumes every touch so that ACTION_UP arrives here; only UP changes the tab.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTitles.length == 0) {
			return;
		}
		float tabWidth = getWidth() / (float) mTitles.length;
		// Centers the text vertically: ascent is negative, so subtracting half of descent plus
		// ascent puts the baseline below the middle.
		float baseline = getHeight() / 2f - (mTitlePaint.descent() + mTitlePaint.ascent()) / 2f;
		for (int i = 0; i < mTitles.length; i++) {
			mTitlePaint.setColor(i == mTabIndex ? COLOR_ACTIVE : COLOR_INACTIVE);
			canvas.drawText(mTitles[i], tabWidth * i + tabWidth / 2f, baseline, mTitlePaint);
		}
		// A 2 dp strip along the bottom edge, spanning the selected tab.
		float stripHeight = 2 * getResources().getDisplayMetrics().density;
		canvas.drawRect(tabWidth * mTabIndex, getHeight() - stripHeight, tabWidth * (mTabIndex + 1), getHeight(), mStripPaint);
	}
}
