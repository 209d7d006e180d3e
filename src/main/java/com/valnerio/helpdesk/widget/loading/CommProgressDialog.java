/*
 * A ProgressDialog whose indeterminate spinner is replaced by a drawable the caller names by
 * resource id; createDialog only builds it, and the caller shows it.
 */
package com.valnerio.helpdesk.widget.loading;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 类名: CommProgressDialog
 * @description: 加载对话框，转圈的图片由调用方给出
 */
public class CommProgressDialog extends ProgressDialog {

	public CommProgressDialog(Context context) {
		super(context);
	}

	/**
	 * @param animResId 转圈用的动画图片
	 */
	public static CommProgressDialog createDialog(Context context, int animResId) {
		CommProgressDialog dialog = new CommProgressDialog(context);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(animResId));
		return dialog;
	}
}
