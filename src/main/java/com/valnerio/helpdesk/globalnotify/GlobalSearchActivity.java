/*
 * Searches clients or client groups by a typed key. Each tap on the search button replaces the
 * result area with a new list fragment, chosen by the intent's type extra. When a screen started
 * from the results returns OK with a userId, that id is passed on as this screen's own result.
 */
package com.valnerio.helpdesk.globalnotify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.client.fragment.ClientGroupListFragment;
import com.valnerio.helpdesk.constants.CommonValue;
import com.valnerio.helpdesk.fragment.client.ClientListFragment;

/**
 * 全局搜索：按 type（CommonValue.GLOBAL_SEARCH_TYPE_CLIENT / _GROUP）搜索客户或客户组，
 * 结果列表里编辑过的客户（userId）原样返回给调用方
 */
public class GlobalSearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_search);
		initTitle(getString(R.string.global_search_title));
		mEtKey = (EditText) findViewById(R.id.et_global_search_key);
		findViewById(R.id.tv_global_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String key = mEtKey.getText().toString().trim();
		// The trimmed key must not be empty: a blank search shows a toast and keeps the current
		// results.
		if (key.isEmpty()) {
			showToast(getString(R.string.global_search_empty));
			return;
		}
		hideSoftKeyboard(mEtKey);
		// Only the group type picks the group list; any other or missing type searches clients.
		if (CommonValue.GLOBAL_SEARCH_TYPE_GROUP.equals(getIntent().getStringExtra(CommonValue.GLOBAL_SEARCH_TYPE))) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_global_search_result, ClientGroupListFragment.newInstance(key, true)).commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_global_search_result, ClientListFragment.newInstance("", key, false)).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is only set here and the screen stays open, so the caller receives the userId
		// when this screen finishes.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("userId") != null) {
			setResult(RESULT_OK, new Intent().putExtra("userId", data.getStringExtra("userId")));
		}
	}
}
