/*
 * Wraps a swipe-menu list in the pull-to-refresh base, so the list can be pulled from the top to
 * refresh and from the bottom to load more. Two extra loading views live inside the list. The
 * header row is added while the base reads its styled attributes, and the footer row on the first
 * setAdapter. Both stay GONE until onRefreshing swaps one of them in for the matching outer
 * loading view, and onReset swaps it back. Both methods pick the end from the current mode, so
 * that mode must not change between the two calls.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.R;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * 类名: PullToRefreshListView
 * @description: 可下拉刷新、上拉加载的侧滑菜单列表（列表本身是 SwipeMenuListView）。
 *               列表顶部和底部各有一个加载视图：列表有数据时，刷新/加载期间的提示显示在列表里
 *               （随列表滚动），列表为空时用外面的加载视图。因为顶部这一行，列表点击的 position
 *               比适配器下标大 1；侧滑菜单回调的 position 是适配器下标。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	/*列表里的加载视图。这些字段在父类构造时（handleStyledAttributes）赋值，不能写初始值*/
	private LoadingLayout mListHeaderLoadingView;
	private LoadingLayout mListFooterLoadingView;
	/**
	 * This frame, not the loading view inside it, is what InternalSwipeMenuListView adds as the
	 * list footer.
	 */
	private FrameLayout mListFooterFrame;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		// The inner subclass is what lets the footer frame be attached at the moment an adapter is
		// set.
		SwipeMenuListView listView = new InternalSwipeMenuListView(context, attrs);
		// Gives the list the platform's standard list id, so it can be found by that id.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void handleStyledAttributes(TypedArray a) {
		super.handleStyledAttributes(a);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);

		FrameLayout headerFrame = new FrameLayout(getContext());
		// The in-list loading views are built from the same TypedArray the base reads, so they
		// take the same style attributes.
		mListHeaderLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
		// Starts GONE, so an idle list shows no extra row. onRefreshing makes it VISIBLE.
		mListHeaderLoadingView.setVisibility(View.GONE);
		headerFrame.addView(mListHeaderLoadingView, lp);
		// Passing false as isSelectable keeps the header frame from being clicked or selected. The
		// frame stays in the list even while its child is GONE.
		getRefreshableView().addHeaderView(headerFrame, null, false);

		// 底部的加载视图在 setAdapter 时才加到列表（见 InternalSwipeMenuListView）
		mListFooterFrame = new FrameLayout(getContext());
		mListFooterLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
		mListFooterLoadingView.setVisibility(View.GONE);
		mListFooterFrame.addView(mListFooterLoadingView, lp);

		// 布局里没有指定时，刷新期间也允许滚动列表
		if (!a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
			setScrollingWhileRefreshingEnabled(true);
		}
	}

	@Override
	protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);
		// 文字设置要同时作用到列表里的加载视图
		if (includeStart && getMode().showHeaderLoadingLayout()) {
			// The mode check leaves out the in-list view for an end the current mode never shows.
			proxy.addLayout(mListHeaderLoadingView);
		}
		if (includeEnd && getMode().showFooterLoadingLayout()) {
			proxy.addLayout(mListFooterLoadingView);
		}
		return proxy;
	}

	@Override
	protected void onRefreshing(boolean doScroll) {
		ListAdapter adapter = getRefreshableView().getAdapter();
		// Falls back to the base behaviour, with the outer loading view, when the view is not to
		// be shown while refreshing, when there is no adapter, or when the adapter is empty. An
		// empty list has no rows to show the in-list view among.
		if (!getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
			super.onRefreshing(doScroll);
			return;
		}
		// The base is told not to scroll. Any scroll happens below, against the in-list view.
		super.onRefreshing(false);

		// PULL_FROM_END means loading more at the bottom. Every other mode is treated as the top.
		boolean fromEnd = getCurrentMode() == Mode.PULL_FROM_END;
		LoadingLayout outerView = fromEnd ? getFooterLayout() : getHeaderLayout();
		LoadingLayout listView = fromEnd ? mListFooterLoadingView : mListHeaderLoadingView;
		LoadingLayout otherListView = fromEnd ? mListHeaderLoadingView : mListFooterLoadingView;

		// 外面的加载视图换成列表里的
		outerView.reset();
		outerView.hideAllViews();
		// Hides the other end's in-list view, so only one in-list loading view shows at a time.
		otherListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		listView.refreshing();

		if (doScroll) {
			disableLoadingLayoutVisibilityChanges();
			// 先把整体偏移到列表里的加载视图与外面的同一位置，再平滑回到 0
			setHeaderScroll(fromEnd ? getScrollY() - getFooterSize() : getScrollY() + getHeaderSize());
			// getCount() includes the header and footer rows, so index 0 is the header frame and
			// count - 1 is the footer frame. Selecting either brings that end's loading view into
			// sight.
			getRefreshableView().setSelection(fromEnd ? getRefreshableView().getCount() - 1 : 0);
			// Eases back to rest from the offset set above. For example, a scrollY of -120 with a
			// 150 header gives an offset of 30, which then scrolls to 0.
			smoothScrollTo(0);
		}
	}

	@Override
	protected void onReset() {
		// Uses the same mode choice as onRefreshing, so the mode must still be the one that
		// started the refresh.
		boolean fromEnd = getCurrentMode() == Mode.PULL_FROM_END;
		LoadingLayout outerView = fromEnd ? getFooterLayout() : getHeaderLayout();
		LoadingLayout listView = fromEnd ? mListFooterLoadingView : mListHeaderLoadingView;

		// Acts only if onRefreshing swapped the in-list view in. Otherwise the base reset alone is
		// enough.
		if (listView.getVisibility() == View.VISIBLE) {
			outerView.showInvisibleViews();
			listView.setVisibility(View.GONE);
			// 列表停在加载视图那一端时，换回外面的加载视图后保持画面位置不跳
			int edge = fromEnd ? getRefreshableView().getCount() - 1 : 0;
			int shown = fromEnd ? getRefreshableView().getLastVisiblePosition()
					: getRefreshableView().getFirstVisiblePosition();
			// Counts as being at the edge when within one row of it. From the top, first visible 0
			// (the header row) or 1 (the first item) both qualify. During MANUAL_REFRESHING the
			// position is left as it is.
			if (Math.abs(shown - edge) <= 1 && getState() != State.MANUAL_REFRESHING) {
				getRefreshableView().setSelection(edge);
				// The negative header size, or the positive footer size, shifts the outer loading
				// view to where the in-list view stood.
				setHeaderScroll(fromEnd ? getFooterSize() : -getHeaderSize());
			}
		}
		// super.onReset runs last, so it starts from the offset set above.
		super.onReset();
	}

	/**
	 * 在 setAdapter 时加上底部的加载视图
	 */
	private class InternalSwipeMenuListView extends SwipeMenuListView {

		private boolean mFooterAdded;

		InternalSwipeMenuListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// The null check covers a setAdapter call made before handleStyledAttributes has built
			// the frame. The flag keeps later setAdapter calls from adding the footer a second
			// time.
			if (mListFooterFrame != null && !mFooterAdded) {
				addFooterView(mListFooterFrame, null, false);
				mFooterAdded = true;
			}
			// The footer is added before super.setAdapter because older Android ListView versions
			// accept footers only before an adapter is set.
			super.setAdapter(adapter);
		}
	}
}
