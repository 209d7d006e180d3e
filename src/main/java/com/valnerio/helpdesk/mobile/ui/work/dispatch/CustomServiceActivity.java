package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.work.dispatch.CustomServiceActivity
 * 类描述：分派工单时选择服务台或其客服。承载 CustomServiceFragment，服务台由 CUSTOM_SERVICE_DATA 传入；
 * 选中后由该 Fragment 写入本页 Intent 并关闭本页。
 */
public class CustomServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_service);
		setCenterTitle();
		showTitle(R.string.title_activity_custom_service);
		replaceActionBarImage(R.drawable.back);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.custom_service_container, new CustomServiceFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回时不带结果，分派页面保持打开
			hideSoftInputView();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
