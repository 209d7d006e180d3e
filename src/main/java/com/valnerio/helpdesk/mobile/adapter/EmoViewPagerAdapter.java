/*
 * Pages through a fixed list of prebuilt views, one per page. Each page's key is the view itself,
 * so instantiateItem adds the view at that position to the pager and destroyItem removes it again.
 */
package com.valnerio.helpdesk.mobile.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 类名: EmoViewPagerAdapter
 * @description: 表情面板的翻页适配器，每页是一个已建好的视图（表情格子）。
 */
public class EmoViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public EmoViewPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity match works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
