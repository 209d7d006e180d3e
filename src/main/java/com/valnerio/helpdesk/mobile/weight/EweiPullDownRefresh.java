/*
 * Extends ListView with a header row that starts at zero height. Its height follows downward drags
 * at the top, while upward drags at the bottom add to a counter. On release, onTouchEvent decides
 * whether to fire onRefresh or onLoadMore, and a Scroller animates the header to its resting
 * height through computeScroll. While mRefreshing is set, the header rests at content height and
 * no second refresh fires; stopRefresh clears it. Every touch event still reaches ListView, so
 * normal scrolling continues.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 类名: EweiPullDownRefresh
 * @description: 可下拉刷新的 ListView。列表在顶部时往下拉出头部提示，拉过头部高度后松手即进入刷新状态，
 *               回调 IEweiListViewListener.onRefresh，刷新完由调用方 stopRefresh 收起头部。
 *               打开上拉加载（setPullLoadEnable(true)）后，在底部往上拉一段再松手回调 onLoadMore。
 *               头部是第 0 行，所以列表的 position 比适配器的下标大 1。
 */
public class EweiPullDownRefresh extends ListView {

	/**
	 * 下拉刷新、上拉加载的回调
	 */
	public interface IEweiListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/*手指移动距离与头部拉出高度之比*/
	private static final float OFFSET_RADIO = 1.8f;
	/*头部收起/展开的动画时长（毫秒）*/
	private static final int SCROLL_DURATION = 300;
	/*上拉多少 dp 松手算加载更多*/
	private static final int PULL_LOAD_DISTANCE_DP = 50;

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_LOADING = "正在加载...";

	/*头部：外层高度即拉出的高度，内容贴着底边*/
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	/**
	 * Height of the hint row with space for the progress bar. It is both the release threshold and
	 * the height the header rests at while refreshing.
	 */
	private int mHeaderContentHeight;

	private Scroller mScroller;
	private IEweiListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	/**
	 * -1 means no gesture is being tracked. The first event of any kind sets it, so the first move
	 * delta is zero.
	 */
	private float mLastY = -1;
	/**
	 * Upward travel, in raw pixels, added up while the last row is showing. It is compared with
	 * mPullLoadDistance on release.
	 */
	private float mPullUpDistance = 0;
	private int mPullLoadDistance;

	public EweiPullDownRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPullDownRefresh(context);
	}

	private void initPullDownRefresh(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		int padding = dp(10);
		mPullLoadDistance = dp(PULL_LOAD_DISTANCE_DP);

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setPadding(padding, padding, padding, padding);
		mHeaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = padding;
		mHeaderContent.addView(mHeaderProgressBar, progressParams);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText(HINT_NORMAL);
		mHeaderContent.addView(mHeaderHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 头部内容的高度取进度条显示时的高度，拉出超过它就可以松手刷新
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		// INVISIBLE keeps the bar's size in the measurement without drawing it. Switching back to
		// GONE afterwards shows the hint alone until a refresh starts.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderContentHeight = mHeaderContent.getMeasuredHeight();
		mHeaderProgressBar.setVisibility(View.GONE);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity pins the content to the bottom edge, so a header that is only partly
		// pulled out shows the lower part of its content.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// The header starts with height 0 and cannot be seen until dragged. Passing false to
		// addHeaderView keeps it from being selected as an item.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 方法描述：设置是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Collapses at once, without animation. A header that shows a refresh in progress is left
		// until stopRefresh.
		if (!enable && !mRefreshing) {
			setVisibleHeight(0);
		}
	}

	/**
	 * 方法描述：设置是否可以上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	/**
	 * 方法描述：设置刷新、加载的回调
	 */
	public void setEweiListViewListener(IEweiListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 方法描述：刷新完成，收起头部
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintView.setText(HINT_NORMAL);
			// With mRefreshing now false, resetHeaderHeight animates the header down to 0.
			resetHeaderHeight();
		}
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped, so pushing upward can never give a negative height.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mRefreshing) {
			// The hint switches to the release text once the header is taller than its content,
			// for example past 60px when the content is 60px tall.
			mHeaderHintView.setText(getVisibleHeight() > mHeaderContentHeight ? HINT_READY : HINT_NORMAL);
		}
		// Keeps the list at its first row, so the growing header pushes the rows down instead of
		// scrolling away.
		setSelection(0);
	}

	/*松手后头部回到应有的高度：刷新中停在内容高度，否则收起*/
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		int finalHeight = mRefreshing ? mHeaderContentHeight : 0;
		// While refreshing, a header at or below content height is left where it is, and only
		// overshoot is pulled back. Example: content 60 and header 100 scroll from 100 by -40.
		if (mRefreshing && height <= mHeaderContentHeight) {
			return;
		}
		// Stops any running animation, so a new release starts from the current height.
		mScroller.forceFinished(true);
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame applies the interpolated height and asks for another frame until the
			// scroller finishes.
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch resets tracking and the pull-up counter.
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward travel.
				mPullUpDistance -= deltaY;
			}
			break;
		default:
			// Every other action ends the gesture, including up, cancel and secondary-pointer
			// events.
			mLastY = -1;
			// A visible header takes priority on release. The load-more check runs only when no
			// header is showing.
			if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mRefreshing && getVisibleHeight() > mHeaderContentHeight) {
					// The flag is set before the callback, so a stopRefresh called synchronously
					// inside onRefresh still clears it.
					mRefreshing = true;
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHintView.setText(HINT_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs whether or not a refresh started. The header settles at content height
				// while refreshing and collapses otherwise.
				resetHeaderHeight();
			} else if (mEnablePullLoad && mPullUpDistance > mPullLoadDistance
					&& getLastVisiblePosition() == getCount() - 1 && mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
