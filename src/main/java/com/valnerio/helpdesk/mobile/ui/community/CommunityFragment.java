/*
 * Builds the community screen as two swipeable pages, the question list and the topic list, driven
 * by a tab strip. The tab strip is inflated from its own layout, bound to the ViewPager through
 * the child fragment manager, and then placed in the action bar as a custom view. The visibility
 * hooks and the page-change callback do nothing here.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.utils.FragmentPagerAdapter;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.valnerio.helpdesk.mobile.weight.MyTabLayout;

import java.util.ArrayList;

/**
 *用于显示社区问答 基于{@link CommunityLssueFragment},{@link CommunityTopicFragment}
 * 
 *
 */
public class CommunityFragment extends CustomFragment implements FragmentPagerAdapter.ExtraPageChangeListener{
	
	private MyTabLayout mTabLayout;
	
	private LinearLayout mCustomView;
	
	private ViewPager mViewPager;
	
	private LayoutInflater mLayoutInflater;

	private ArrayList<Fragment> mFragments;

	@Override
	protected int getLayoutById() {
		return R.layout.community_fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.community_filter, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu item is handled here; every selection goes to the superclass.
		switch (item.getItemId()) {
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreateView(View view, Bundle savedInstanceState) {
		// Needed so this fragment's onCreateOptionsMenu runs and the filter menu appears.
		setHasOptionsMenu(true);
		
		this.mLayoutInflater = LayoutInflater.from(mBaseActivity);
		
		this.mViewPager = (ViewPager)view.findViewById(R.id.community_pager);
		
		// Inflated with no parent because the action bar takes it over through setCustomView
		// below.
		this.mCustomView = (LinearLayout) this.mLayoutInflater.inflate(R.layout.community_fragment_tabwidget, null);

		this.mTabLayout = (MyTabLayout)mCustomView.findViewById(R.id.community_tab_layout);

		mFragments = new ArrayList<>();
		
		// Page order follows list order: position 0 is the question list and position 1 the topic
		// list.
		mFragments.add(new CommunityLssueFragment());
		
		mFragments.add(new CommunityTopicFragment());

		// The child fragment manager is used because the pages are nested inside this fragment.
		mTabLayout.bindPager(mViewPager, getChildFragmentManager(),mFragments, this);
		
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
		
		// These margins are in pixels and keep the tab strip 20 pixels from each edge of the
		// action bar.
		layout.leftMargin = 20;
		
		layout.rightMargin = 20;
		
		getSherlockActivity().getSupportActionBar().setCustomView(this.mCustomView, layout);
		
		//显示自定义视图
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void doWhileVisible() {
	}

	@Override
	protected void doWhileHide() {
	}

	@Override
	public void controlerChange(int position) {
		
	}
}
