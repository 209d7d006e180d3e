/*
 * Stacks three children in a FrameLayout: the XListView, a full-size message text for no network
 * or no data, and a centered progress spinner. Callers switch between them. showLoadingDialog
 * shows the spinner, and stopLoad hides it and ends the list's refresh and load-more.
 * showNoNetWork and showNoData hide the list and show the message, and hideNetWork brings the list
 * back. Most list setup is forwarded to the inner XListView.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnerio.helpdesk.widget.xlistview.XListView;

/**
 * 类名: NetWorkList
 * @description: 联网列表：XListView 加上加载中、无网络（点击重试）和无数据的提示
 */
public class NetWorkList extends FrameLayout {

	/**
	 * 刷新与加载更多的回调
	 */
	public interface OnLoadListener extends XListView.IXListViewListener {
	}

	private final XListView mListView;
	private final TextView mTvNet;
	private final ProgressBar mProgress;
	/**
	 * When false, showLoadingDialog shows nothing; stopLoad still hides the spinner.
	 */
	private boolean mAnimation = true;

	public NetWorkList(Context context) {
		this(context, null);
	}

	public NetWorkList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new XListView(context);
		// Children are added in drawing order, so the message and the spinner cover the list.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTvNet = new TextView(context);
		mTvNet.setGravity(Gravity.CENTER);
		mTvNet.setVisibility(View.GONE);
		addView(mTvNet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgress = new ProgressBar(context);
		mProgress.setVisibility(View.GONE);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public XListView getListView() {
		return mListView;
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mListView.setOnItemLongClickListener(listener);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mListView.setXListViewListener(listener);
	}

	public void setPullLoadEnable(boolean enable) {
		mListView.setPullLoadEnable(enable);
	}

	/**
	 * 是否用转圈提示加载中（showLoadingDialog）
	 */
	public void setAnimation(boolean animation) {
		mAnimation = animation;
	}

	/**
	 * The listener sits on the shared message text, so it also fires while the no-data text is
	 * shown.
	 */
	public void setNoNetClickListener(View.OnClickListener listener) {
		mTvNet.setOnClickListener(listener);
	}

	public void showLoadingDialog() {
		if (mAnimation) {
			mProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 结束刷新、加载更多和加载中提示
	 */
	public void stopLoad() {
		mProgress.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	public void showNoNetWork() {
		mProgress.setVisibility(View.GONE);
		mTvNet.setText("网络不给力，点击重试");
		mTvNet.setVisibility(View.VISIBLE);
		// The list stays hidden until hideNetWork; stopLoad does not bring it back.
		mListView.setVisibility(View.GONE);
	}

	/**
	 * 无数据提示，文字由 showNetMsg 给出
	 * @param type 提示种类（调用方都传 2）
	 */
	public void showNoData(int type) {
		mProgress.setVisibility(View.GONE);
		// type is not read; this fixed text is replaced by any later showNetMsg call.
		mTvNet.setText("暂无数据");
		mTvNet.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	public void showNetMsg(String msg) {
		// Changes only the text, not its visibility.
		mTvNet.setText(msg);
	}

	public void hideNetWork() {
		mTvNet.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
}
