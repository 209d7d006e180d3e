/*
 * Shows the number in a confirmation dialog and, on confirm, opens the dialer with it filled in
 * through ACTION_DIAL, which places no call by itself.
 */
package com.valnerio.helpdesk.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 类名: CallDialog
 * @description: 确认后拨打号码（打开拨号界面）
 */
public class CallDialog {

	private final Context mContext;
	private String mPhone;

	public CallDialog(Context context) {
		this.mContext = context;
	}

	public CallDialog setPhone(String phone) {
		this.mPhone = phone;
		return this;
	}

	public void show() {
		// setPhone must be called before show; the number is put into the tel: URI exactly as
		// given.
		new AlertDialog.Builder(mContext)
				.setMessage(mPhone)
				.setNegativeButton("取消", null)
				.setPositiveButton("呼叫", (dialog, which) -> mContext.startActivity(
						new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone))))
				.show();
	}
}
