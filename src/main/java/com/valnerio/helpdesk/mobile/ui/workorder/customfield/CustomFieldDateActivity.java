package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldDateActivity
 * 类描述：选择日期类自定义字段的值。传入 cf_pos、cf_title、cf_content（yyyy-MM-dd，空时为今天），
 * 完成后以 cf_content 返回所选日期并带回 cf_pos。
 */
public class CustomFieldDateActivity extends BaseActivity {

	/*自定义字段日期格式*/
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private DatePicker mDatePicker;
	private int mPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_field_date);
		mDatePicker = (DatePicker) findViewById(R.id.custom_field_date_picker);
		mPos = getIntent().getIntExtra("cf_pos", -1);
		Calendar calendar = Calendar.getInstance();
		Date oldDate = DateUtils.stringtoDate(getIntent().getStringExtra("cf_content"), DATE_FORMAT);
		if (Optional.fromNullable(oldDate).isPresent()) {
			calendar.setTime(oldDate);
		}
		mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		setCenterTitle();
		showTitle(Strings.nullToEmpty(getIntent().getStringExtra("cf_title")));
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
			finish();
			break;
		case R.id.nenu_carry_out_id:
			// 让正在输入的年月日生效
			mDatePicker.clearFocus();
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			Intent data = new Intent();
			data.putExtra("cf_pos", mPos);
			data.putExtra("cf_content", DateUtils.dateToString(calendar.getTime(), DATE_FORMAT));
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
