/*
 * Edits a ticket subject. onCreate fills the field with the passed text and places the cursor
 * after it. The done item returns the trimmed text and closes the screen, but only when the text
 * is non-empty. An empty subject shows an alert and keeps the screen open. Back closes the screen
 * without a result.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.service;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.google.common.base.Strings;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.service.WorkersEditActivity
 * 类描述：编辑工单主题。传入 EdittextWorkersEdit（原主题），
 * 完成后以 WorkersEdit 返回新主题；空主题不返回。
 */
public class WorkersEditActivity extends BaseActivity {

	/*传入的原文本，返回的新文本*/
	public static final String WORKERS_EDIT_TEXT = "EdittextWorkersEdit";
	public static final String WORKERS_EDIT = "WorkersEdit";

	private EditText mWorkersEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workers_edit);
		mWorkersEditText = (EditText) findViewById(R.id.workers_edit_text);
		String oldContent = getIntent().getStringExtra(WORKERS_EDIT_TEXT);
		if (oldContent != null) {
			mWorkersEditText.setText(oldContent);
			// Placing the cursor at the end of the old text lets the user append to it straight
			// away.
			mWorkersEditText.setSelection(oldContent.length());
		}
		setCenterTitle();
		showTitle(R.string.title_activity_workers_edit);
		replaceActionBarImage(R.drawable.back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_carry_out, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回时不带结果，调用方保持原主题
			hideSoftInputView();
			finish();
			break;
		case R.id.nenu_carry_out_id:
			// Trimming makes a whitespace-only subject count as empty and removes surrounding
			// spaces from the returned value.
			String subject = mWorkersEditText.getText().toString().trim();
			// 工单主题不能为空
			if (Strings.isNullOrEmpty(subject)) {
				showCroutonMessage(R.string.workers_edit_empty_text, Style.ALERT,
						Configuration.DEFAULT);
				// Returning here skips finish and super, so the user stays on the screen to keep
				// editing.
				return false;
			}
			hideSoftInputView();
			setResult(RESULT_OK, new Intent().putExtra(WORKERS_EDIT, subject));
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
