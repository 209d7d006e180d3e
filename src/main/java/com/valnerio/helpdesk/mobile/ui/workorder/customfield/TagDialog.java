package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.google.common.base.Strings;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.customfield.TagDialog
 * 类描述：新建标签对话框。输入标签名后确定，名称交给 OnCustomDialogListener.back；空名称不提交。
 */
public class TagDialog extends Dialog implements View.OnClickListener {

	/**
	 * 确定新标签时回调
	 */
	public interface OnCustomDialogListener {
		void back(String tag);
	}

	private String mTitle;
	private OnCustomDialogListener mCustomDialogListener;
	private EditText mTagEditText;

	public TagDialog(Context context, String title, OnCustomDialogListener customDialogListener) {
		super(context);
		this.mTitle = title;
		this.mCustomDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_tag);
		((TextView) findViewById(R.id.tag_dialog_title)).setText(mTitle);
		mTagEditText = (EditText) findViewById(R.id.tag_dialog_edit);
		findViewById(R.id.tag_dialog_ok).setOnClickListener(this);
		findViewById(R.id.tag_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tag_dialog_ok) {
			String tag = mTagEditText.getText().toString().trim();
			// 空名称时对话框保持打开
			if (Strings.isNullOrEmpty(tag)) {
				return;
			}
			mCustomDialogListener.back(tag);
		}
		dismiss();
	}
}
