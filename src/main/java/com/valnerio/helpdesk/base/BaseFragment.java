/*
 * Fragment base whose onCreateView runs a fixed order: inflate getLayout(), pass the view to
 * initView, then call getData. Subclasses can therefore rely on their views existing when data is
 * requested. Loading dialogs go to the host activity.
 */
package com.valnerio.helpdesk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.fragment.base.ScrollFragment;

/**
 * Fragment基类：加载布局、初始化控件、请求数据，加载对话框和提示由宿主Activity显示
 */
public abstract class BaseFragment extends ScrollFragment {

	/** 布局id */
	protected abstract int getLayout();

	/** 初始化控件 */
	protected abstract void initView(View view);

	/** 请求数据 */
	protected abstract void getData();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);
		initView(view);
		// getData runs each time the view is recreated, so data is requested again after the
		// fragment comes back.
		getData();
		return view;
	}

	public void showLoadingDialog(String loadingStr) {
		// These calls do nothing outside a BaseActivity host or after the fragment is detached.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showLoadingDialog(loadingStr);
		}
	}

	public void hideLoadingDialog() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideLoadingDialog();
		}
	}

	public void showToast(CharSequence text) {
		// getActivity is null once the fragment is detached, so a late toast is dropped.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}
}
