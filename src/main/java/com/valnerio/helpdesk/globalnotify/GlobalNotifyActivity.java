/*
 * Shows the DynamicFragment notification list on a screen of its own, under a centred title.
 */
package com.valnerio.helpdesk.globalnotify;

import android.os.Bundle;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.dynamic.DynamicFragment;

/**
 * 全局通知：主版本的通知（动态）列表 DynamicFragment 单独成页
 */
public class GlobalNotifyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_notify);
		setCenterTitle();
		showTitle(R.string.global_notify_title);
		// This runs only on a fresh start, because after recreation the fragment manager restores
		// the existing fragment and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_global_notify, new DynamicFragment()).commit();
		}
	}
}
