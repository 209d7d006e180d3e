/*
 * A ListView with a pull-to-refresh header row and a "查看更多" footer row for loading the next page;
 * both rows are plain TextViews. A downward drag longer than PULL_DISTANCE, made while the first
 * row is visible, shows the header and calls onRefresh. Reaching the last row, or tapping the
 * footer, calls onLoadMore. mRefreshing and mLoading block repeat calls until the owner calls
 * stopRefresh or stopLoadMore, so each request needs its matching stop call.
 */
package com.valnerio.helpdesk.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 类名: XListView
 * @description: 下拉刷新、上拉（或点底部）加载更多的列表
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Compared with raw touch-event pixels, not scaled by density.
	 */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener mListener;
	private final TextView mHeader;
	private final TextView mFooter;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private String mRefreshTime = "";
	private float mDownY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = newRow(context);
		mHeader.setVisibility(View.GONE);
		// Added before any adapter is set, and passed as not selectable.
		addHeaderView(mHeader, null, false);
		mFooter = newRow(context);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(v -> startLoadMore());
		// The list listens to its own scrolling so it can start loading when the end comes into
		// view.
		super.setOnScrollListener(this);
	}

	private static TextView newRow(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 打开时列表底部显示“查看更多”，滑到底或点击即加载下一页
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// The count check keeps the footer from being added twice when true is passed again; it
		// assumes no other footer view exists.
		if (enable && getFooterViewsCount() == 0) {
			addFooterView(mFooter, null, false);
		} else if (!enable) {
			removeFooterView(mFooter);
		}
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// mDownY is -1 when no down was recorded, so an up without its down never refreshes.
			// Example: down at y 100 and up at y 250 gives 150 > 120, so a refresh starts if the
			// top row is showing.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - mDownY > PULL_DISTANCE
					&& !mRefreshing && mListener != null) {
				mRefreshing = true;
				mHeader.setText("正在刷新...  上次更新: " + mRefreshTime);
				mHeader.setVisibility(View.VISIBLE);
				mListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: one header, the footer and 10 rows make 12 items; with items 5 to 11 visible, 5
		// + 7 >= 12 starts loading. The first test keeps a list holding only the header and footer
		// from loading.
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount && getFooterViewsCount() > 0) {
			startLoadMore();
		}
	}
}
