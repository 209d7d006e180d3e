/*
 * Builds a two-button prompt from the dialog_only_title layout. The constructor inflates the view,
 * makes Cancel dismiss, and wraps everything in an AlertDialog. Each setter returns this, so calls
 * can be chained before show(). Confirm has no listener until setConfirmClick or
 * setConfirmClickDismiss is called. onlyShowMessage does everything in one step: it puts the
 * message in the title, hides Cancel, makes Confirm dismiss and shows the dialog.
 */
package com.valnerio.helpdesk.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

/**
 * 类名: ComAlertDialog
 * @description: 通用提示框：标题加“取消”“确定”两个按钮，取消只关闭
 */
public class ComAlertDialog {

	private final AlertDialog mDialog;
	private final TextView mTvTitle;
	private final TextView mTvCancel;
	private final TextView mTvConfirm;

	public ComAlertDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_only_title, null);
		mTvTitle = (TextView) view.findViewById(R.id.tv_dlg_title);
		mTvCancel = (TextView) view.findViewById(R.id.tv_dlg_cancel);
		mTvConfirm = (TextView) view.findViewById(R.id.tv_dlg_confirm);
		mTvCancel.setText("取消");
		mTvConfirm.setText("确定");
		// mDialog must be assigned before the Cancel lambda below refers to it, or the constructor
		// would not compile.
		mDialog = new AlertDialog.Builder(context).setView(view).create();
		mTvCancel.setOnClickListener(v -> mDialog.dismiss());
	}

	public ComAlertDialog setTitleName(String title) {
		mTvTitle.setText(title);
		return this;
	}

	public ComAlertDialog setTitleName(int resId) {
		mTvTitle.setText(resId);
		return this;
	}

	public ComAlertDialog setCancelText(String text) {
		mTvCancel.setText(text);
		return this;
	}

	public ComAlertDialog setConfirmText(String text) {
		mTvConfirm.setText(text);
		return this;
	}

	public ComAlertDialog hideCancelText() {
		// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
		mTvCancel.setVisibility(View.GONE);
		return this;
	}

	public ComAlertDialog setConfirmClick(View.OnClickListener listener) {
		mTvConfirm.setOnClickListener(listener);
		return this;
	}

	/**
	 * 点“确定”只关闭对话框
	 */
	public ComAlertDialog setConfirmClickDismiss() {
		return setConfirmClick(v -> mDialog.dismiss());
	}

	/**
	 * 显示一条只需确认的消息
	 */
	public ComAlertDialog onlyShowMessage(String message) {
		setTitleName(message);
		hideCancelText();
		setConfirmClickDismiss();
		show();
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
