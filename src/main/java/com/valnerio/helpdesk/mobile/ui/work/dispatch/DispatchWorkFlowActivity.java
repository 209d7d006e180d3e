package com.valnerio.helpdesk.mobile.ui.work.dispatch;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.work.dispatch.DispatchWorkFlowActivity
 * 类描述：分派工单时选择工作流。承载 WorkFlowFragment；选中后由该 Fragment 写入本页 Intent 并关闭本页。
 */
public class DispatchWorkFlowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dispatch_work_flow);
		setCenterTitle();
		showTitle(R.string.title_activity_dispatch_work_flow);
		replaceActionBarImage(R.drawable.back);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.dispatch_work_flow_container, new WorkFlowFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回时不带结果，分派页面保持打开
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
