/*
 * Base fragment that inflates the subclass's layout and passes it to the subclass for setup. It
 * turns two visibility signals, ViewPager's user-visible hint and hide/show, into doWhileVisible
 * and doWhileHide calls. mViewCreated gates every one of these calls, so subclasses never get one
 * before their views exist. The flag is set after the subclass setup and cleared when the view is
 * destroyed.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 类名: CustomFragment
 * @description: 界面 Fragment 的基类。子类给出布局（getLayoutById），在 onCreateView(View, Bundle)
 *               里初始化控件；页面对用户可见时调用 doWhileVisible，不可见时调用 doWhileHide。
 *               可见与否来自 ViewPager 的 setUserVisibleHint 和 FragmentTabHost 的显示/隐藏，
 *               只在视图建好之后才通知；视图建好时若已可见，马上通知一次 doWhileVisible。
 */
public abstract class CustomFragment extends SherlockFragment {

	/*所在的界面，宿主必须是 BaseActivity*/
	protected BaseActivity mBaseActivity;

	/*分页列表是否还有下一页，由子类在每页数据返回后更新*/
	protected boolean mWhetherThereAreMore = true;

	/*视图是否已建好*/
	private boolean mViewCreated = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		mBaseActivity = (BaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutById(), container, false);
		onCreateView(view, savedInstanceState);
		// Set only after the subclass has initialised its views, so a signal that arrives during
		// that setup is not forwarded.
		mViewCreated = true;
		// Both conditions must hold. A page that is not the current ViewPager page, or is hidden
		// in a tab host, waits for the later signal.
		if (getUserVisibleHint() && !isHidden()) {
			doWhileVisible();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared before super, so hint or hidden changes that arrive after the view is gone are
		// dropped until onCreateView runs again.
		mViewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hint that arrives before the view exists is not forwarded. onCreateView checks
		// getUserVisibleHint itself, so it is not lost.
		if (mViewCreated) {
			if (isVisibleToUser) {
				doWhileVisible();
			} else {
				doWhileHide();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (mViewCreated) {
			if (hidden) {
				doWhileHide();
			} else {
				doWhileVisible();
			}
		}
	}

	/**
	 * 方法描述：界面布局
	 * @return 布局资源 id
	 */
	protected abstract int getLayoutById();

	/**
	 * 方法描述：布局加载后初始化控件
	 * @param view 加载出的布局
	 * @param savedInstanceState 保存的状态
	 */
	protected abstract void onCreateView(View view, Bundle savedInstanceState);

	/**
	 * 方法描述：页面变为可见时调用
	 */
	protected abstract void doWhileVisible();

	/**
	 * 方法描述：页面变为不可见时调用
	 */
	protected abstract void doWhileHide();
}
