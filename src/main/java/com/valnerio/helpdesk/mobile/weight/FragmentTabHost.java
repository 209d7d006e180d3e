/*
 * Switches fragments in response to TabHost's tab-change events. Each tab gets an empty
 * placeholder view, and its fragment lives in the container given to setup. onTabChanged finds the
 * tab by tag, hides every other visible fragment, and either creates the selected fragment on
 * first use or shows it again. It commits all of this as one transaction, then passes the tag to
 * the caller's listener. mLastTab lets reselecting the current tab skip the transaction.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: FragmentTabHost
 * @description: 每个选项卡对应一个 Fragment 的 TabHost。Fragment 放在 setup 给出的容器里，
 *               第一次切到某个选项卡时才创建；切换时显示当前的 Fragment、隐藏其余的（不销毁，
 *               页面状态保留），然后通知 setOnTabChangedListener 设置的监听。
 *               布局里要有 @android:id/tabs 的 TabWidget 和 @android:id/tabcontent 的 FrameLayout。
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/*选项卡信息*/
	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		/**
		 * Null until the tab is first selected, unless the FragmentManager already held a fragment
		 * with the same tag.
		 */
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/*TabHost 要求每个选项卡有内容视图，Fragment 不放在这里，所以给一个空视图*/
	private static final class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			// A zero-size view takes no space in the tab content frame.
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	private TabInfo mLastTab;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 方法描述：初始化，必须在 addTab 之前调用
	 * @param context 上下文
	 * @param manager 管理选项卡 Fragment 的 FragmentManager
	 * @param containerId 放 Fragment 的容器 id
	 */
	public void setup(Context context, FragmentManager manager, int containerId) {
		// Plain TabHost.setup finds the TabWidget and the content frame by their android ids.
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		// Registered through super, because this class's override only stores the caller's
		// listener.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		// The caller's listener is kept here and called at the end of onTabChanged, after the
		// fragment switch.
		mOnTabChangeListener = l;
	}

	/**
	 * 方法描述：添加选项卡
	 * @param tabSpec 选项卡
	 * @param clss 选项卡的 Fragment 类
	 * @param args Fragment 的参数，可为 null
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Replaces any content set on the spec, since the fragment provides the real page.
		tabSpec.setContent(new DummyTabFactory(mContext));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);
		// 界面重建时 FragmentManager 已恢复了原来的 Fragment，沿用它；不是当前选项卡的先隐藏
		info.fragment = mFragmentManager.findFragmentByTag(tag);
		// The first tab is never hidden here, because adding it makes it current. Later restored
		// fragments are hidden unless their tag is the current tab.
		if (info.fragment != null && !info.fragment.isHidden() && !mTabs.isEmpty()
				&& !tag.equals(getCurrentTabTag())) {
			mFragmentManager.beginTransaction().hide(info.fragment).commit();
		}
		mTabs.add(info);
		// 第一个选项卡加入时 TabHost 会切到它，onTabChanged 要能找到它，所以先记下再 addTab
		addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = null;
		// The loop has no break, so with duplicate tags the last match is used.
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// Unknown tags and reselecting the current tab skip the transaction, but the caller's
		// listener is still called.
		if (newTab != null && newTab != mLastTab) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			for (TabInfo tab : mTabs) {
				if (tab != newTab && tab.fragment != null && !tab.fragment.isHidden()) {
					ft.hide(tab.fragment);
				}
			}
			if (newTab.fragment == null) {
				// Fragment.instantiate needs a public no-argument constructor in clss. args become
				// the fragment's arguments.
				newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
				// Added under the tab's tag, so findFragmentByTag in addTab can find it after the
				// activity is recreated.
				ft.add(mContainerId, newTab.fragment, newTab.tag);
			} else {
				ft.show(newTab.fragment);
			}
			// commit schedules the transaction, so the fragment is not attached yet when the
			// listener below runs.
			ft.commit();
			mLastTab = newTab;
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}
}
