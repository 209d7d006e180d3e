/*
 * Pager adapter that batches fragment changes into one transaction. instantiateItem and
 * destroyItem queue add, show or hide on mCurTransaction, which is created lazily, then committed
 * and cleared in finishUpdate. setPrimaryItem moves the menu visibility and the user-visible hint
 * to the current page. Fragments are never removed, so a page keeps its view after the user leaves
 * it.
 */
package com.valnerio.helpdesk.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：每页一个 Fragment（宿主的 support FragmentManager 管理），
 * 离开的页面只 hide，回来时再 show，各页保留自己的视图和状态
 */
public class MyFragmentPageAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private final List<? extends Fragment> mFragments;
	private FragmentTransaction mCurTransaction;
	private Fragment mCurrentPrimaryItem;

	public MyFragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		this.mFragmentManager = fm;
		this.mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = mFragments.get(position);
		// The tag combines the container id and the position; for example, container 42 at page 1
		// gives "page:42:1". It tells whether this page was already added.
		String tag = "page:" + container.getId() + ":" + position;
		if (mFragmentManager.findFragmentByTag(tag) != null) {
			mCurTransaction.show(fragment);
		} else {
			mCurTransaction.add(container.getId(), fragment, tag);
		}
		// Pages other than the primary one start with their menu and visibility hint turned off.
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Hiding instead of removing keeps the fragment and its view state for when the page
		// returns.
		mCurTransaction.hide((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// commitAllowingStateLoss lets the commit run even after state is saved.
			// executePendingTransactions then applies it at once, so the fragments' views exist
			// for isViewFromObject.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches only once the fragment's view exists, which the immediate execution in
		// finishUpdate ensures.
		return ((Fragment) object).getView() == view;
	}
}
