/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library, not
 * served). The adapter is wrapped so that each row carries its own menu, built by the
 * SwipeMenuCreator when the row view is created. Swiping a row to the left shows its menu buttons
 * at the row's right end, swiping to the right hides them again; clicking a button reports
 * (adapter position, menu, button index) to the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @return true when the click was handled; the menu is then closed
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private SwipeRow mTouchRow;
	private SwipeRow mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		return dx > mTouchSlop && dx > dy;
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		mTouchRow = null;
		int position = pointToPosition((int) mDownX, (int) mDownY);
		if (position != INVALID_POSITION) {
			View child = getChildAt(position - getFirstVisiblePosition());
			if (child instanceof SwipeRow) {
				mTouchRow = (SwipeRow) child;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchRow != null
				&& isHorizontalSwipe(ev)) {
			mSwiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mSwiping && mTouchRow != null && isHorizontalSwipe(ev)) {
					// From here on the gesture is a swipe: the list must neither click nor
					// long-click the row.
					mSwiping = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTouchRow != null) {
						// On a finished swipe, this stub checks only the direction: any leftward
						// move past the touch slop shows the menu at once by switching its
						// visibility, and any other move hides it. The library's rows instead
						// slide their content and menu with a scrolling animation.
						if (ev.getX() < mDownX) {
							openMenu(mTouchRow);
						} else {
							closeMenu();
						}
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu(SwipeRow row) {
		if (mOpenRow != null && mOpenRow != row) {
			mOpenRow.setMenuOpen(false);
		}
		row.setMenuOpen(true);
		mOpenRow = row;
	}

	private void closeMenu() {
		if (mOpenRow != null) {
			mOpenRow.setMenuOpen(false);
			mOpenRow = null;
		}
	}

	/** A row: the adapter's own view, then the menu buttons (hidden until swiped open). */
	private class SwipeRow extends LinearLayout {
		private final SwipeMenu mMenu;
		private final LinearLayout mMenuView;
		private View mContent;
		private int mPosition;

		SwipeRow(Context context, SwipeMenu menu) {
			super(context);
			setOrientation(HORIZONTAL);
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(HORIZONTAL);
			mMenuView.setVisibility(GONE);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				// Each button is an ImageView showing only the item's icon and background. The
				// library's menu items can also carry a title, which this stub has no way to show.
				ImageView button = new ImageView(context);
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setImageDrawable(item.getIcon());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
							setMenuOpen(false);
							if (mOpenRow == SwipeRow.this) {
								mOpenRow = null;
							}
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}

		void bind(View content, int position) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				if (content.getParent() instanceof SwipeRow) {
					((SwipeRow) content.getParent()).removeView(content);
				}
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				int height = lp != null ? lp.height : LinearLayout.LayoutParams.WRAP_CONTENT;
				addView(content, 0, new LinearLayout.LayoutParams(0, height, 1f));
				mContent = content;
			}
			mPosition = position;
			setMenuOpen(false);
		}

		void setMenuOpen(boolean open) {
			mMenuView.setVisibility(open && mMenuView.getChildCount() > 0 ? VISIBLE : GONE);
		}
	}

	/** Passes everything to the app's adapter, but hands out its row views inside SwipeRows. */
	private class SwipeMenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		SwipeMenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), menu);
			}
			if (row == mOpenRow) {
				mOpenRow = null;
			}
			row.bind(content, position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
