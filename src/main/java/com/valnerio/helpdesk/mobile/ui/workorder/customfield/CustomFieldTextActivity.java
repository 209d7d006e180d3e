package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Strings;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.regex.Pattern;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldTextActivity
 * 类描述：编辑文本类自定义字段（text、textarea、number、decimal、email、regexp）。
 * 传入 cf_pos、cf_title、cf_content、cf_length（最多字数）、cf_type、cf_regex，
 * 完成后以 cf_content 返回新值并带回 cf_pos。值不符合 cf_regex 或字段类型时不返回。
 */
public class CustomFieldTextActivity extends BaseActivity {

	/*整数、小数的格式*/
	private static final Pattern NUMBER = Pattern.compile("^-?\\d+$");
	private static final Pattern DECIMAL = Pattern.compile("^-?\\d+(\\.\\d+)?$");

	private EditText mContentEditText;
	private int mPos;
	private String mType;
	private String mRegex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_field_text);
		mContentEditText = (EditText) findViewById(R.id.custom_field_text_edit);
		Intent intent = getIntent();
		mPos = intent.getIntExtra("cf_pos", -1);
		mType = Strings.nullToEmpty(intent.getStringExtra("cf_type"));
		mRegex = intent.getStringExtra("cf_regex");
		mContentEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				intent.getIntExtra("cf_length", 50)) });
		// 输入法按字段类型
		if (mType.equals("textarea")) {
			mContentEditText.setSingleLine(false);
			mContentEditText.setMinLines(4);
		} else if (mType.equals("number")) {
			mContentEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if (mType.equals("decimal")) {
			mContentEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (mType.equals("email")) {
			mContentEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		String content = intent.getStringExtra("cf_content");
		if (content != null) {
			mContentEditText.setText(content);
			mContentEditText.setSelection(mContentEditText.getText().length());
		}
		setCenterTitle();
		showTitle(Strings.nullToEmpty(intent.getStringExtra("cf_title")));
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
			// 返回时不带结果
			hideSoftInputView();
			finish();
			break;
		case R.id.nenu_carry_out_id:
			String content = mContentEditText.getText().toString();
			if (!isValid(content)) {
				showCroutonMessage(R.string.custom_field_text_invalid, Style.ALERT,
						Configuration.DEFAULT);
				return false;
			}
			hideSoftInputView();
			Intent data = new Intent();
			data.putExtra("cf_pos", mPos);
			data.putExtra("cf_content", content);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 有 cf_regex 时值须整体匹配它（空值也一样）；非空值还须符合字段类型
	 */
	private boolean isValid(String content) {
		if (!Strings.isNullOrEmpty(mRegex) && !Pattern.compile(mRegex).matcher(content).matches()) {
			return false;
		}
		if (content.length() == 0) {
			return true;
		}
		if (mType.equals("number") && !NUMBER.matcher(content).matches()) {
			return false;
		}
		if (mType.equals("decimal") && !DECIMAL.matcher(content).matches()) {
			return false;
		}
		if (mType.equals("email") && !ValidateUtility.emailValidate(content)) {
			return false;
		}
		return true;
	}
}
