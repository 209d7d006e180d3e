/*
 * Edits one text value and returns it to the caller. edit_type in the Intent chooses single-line
 * or multi-line input, and old_content pre-fills the field. The confirm menu item returns the text
 * as edit_value with name_key echoed, so one caller can tell which field changed. Home finishes
 * with no result set, so the caller receives RESULT_CANCELED and no data.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.mine.EditMineAttributesActivity
 * 类描述：编辑一项个人资料（昵称、签名、手机、服务器地址等）。
 * 传入 edit_type（1011 为签名，多行输入）、name_key、old_content，
 * 确定后以 edit_value 返回新值，并原样带回 name_key。
 */
public class EditMineAttributesActivity extends BaseActivity {

	/*签名的编辑类型，多行输入*/
	private static final int EDIT_TYPE_SIGNATURE = 1011;

	private EditText mAttributesEditText;
	private int mNameKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mine_attributes);
		mAttributesEditText = (EditText) findViewById(R.id.edit_mine_attributes_text);

		Intent intent = getIntent();
		// Defaults to 1 when the caller sends no name_key; the value is only passed back, never
		// interpreted here.
		mNameKey = intent.getIntExtra("name_key", 1);
		// Any other type, including a missing one that reads as 1010, keeps the field's layout
		// settings.
		if (intent.getIntExtra("edit_type", 1010) == EDIT_TYPE_SIGNATURE) {
			mAttributesEditText.setSingleLine(false);
			mAttributesEditText.setMinLines(3);
		}
		String oldContent = intent.getStringExtra("old_content");
		if (oldContent != null) {
			mAttributesEditText.setText(oldContent);
			// Puts the cursor after the existing text so that typing adds to the end.
			mAttributesEditText.setSelection(oldContent.length());
		}

		setCenterTitle();
		showTitle(R.string.title_activity_edit_mine_attributes);
		replaceActionBarImage(R.drawable.back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_update, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.nenu_update_id:
			hideSoftInputView();
			Intent data = new Intent();
			// Returns the text exactly as typed, with no trimming and no check for empty input.
			data.putExtra("edit_value", mAttributesEditText.getText().toString());
			data.putExtra("name_key", mNameKey);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
