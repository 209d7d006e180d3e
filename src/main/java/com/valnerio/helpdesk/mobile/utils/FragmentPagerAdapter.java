/*
 * Binds a list of fragments to a ViewPager and forwards page selection to one callback. The
 * constructor registers the instance both as the pager's adapter and as its page listener, so
 * creating it is the whole setup. After that the pager asks getCount and getItem for pages, and
 * onPageSelected passes the new position on; scroll events are ignored.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 类名: FragmentPagerAdapter
 * @description: 把一组 Fragment 放进 ViewPager：构造时就设为 ViewPager 的适配器，翻页时通知
 *               ExtraPageChangeListener（用于同步页头的选项卡）
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	/**
	 * 翻页监听
	 */
	public interface ExtraPageChangeListener {
		/**
		 * 当前页变成 position 时调用
		 */
		void controlerChange(int position);
	}

	private final List<Fragment> mFragments;

	private final ExtraPageChangeListener mExtraPageChangeListener;

	/**
	 * @param viewPager 显示的 ViewPager，适配器和翻页监听都设给它
	 * @param fragmentManager 管理这些页面的 FragmentManager
	 * @param fragments 各页的 Fragment，按页的顺序
	 * @param extraPageChangeListener 翻页监听
	 */
	public FragmentPagerAdapter(ViewPager viewPager, FragmentManager fragmentManager,
			List<Fragment> fragments, ExtraPageChangeListener extraPageChangeListener) {
		super(fragmentManager);
		// The list is kept by reference, and getItem and getCount read it on every call.
		this.mFragments = fragments;
		this.mExtraPageChangeListener = extraPageChangeListener;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public void onPageSelected(int position) {
		// The listener is called without a null check, so the one passed to the constructor must
		// not be null.
		mExtraPageChangeListener.controlerChange(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
