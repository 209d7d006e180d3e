/*
 * Customer detail screen that loads the customer by the userId extra with a GET and lets the menu
 * flip the blacklist flag with a PUT to the same URL. Both answers arrive in sendSuccessMessage,
 * and mValid tells them apart: null means the first load, and a different value later means the
 * flip took effect. The menu is built only once mValid is known, and supportInvalidateOptionsMenu
 * triggers that rebuild.
 */
package com.valnerio.helpdesk;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.workorder.service.BrowseUserInformationActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.utility.Utils;
import com.google.gson.Gson;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import org.apache.http.Header;

/**
 * 类名: ClientDetailActivity
 * @description: 客户详情：主版本的用户资料页，客户按 userId 从服务器读取（/api/user/{id}.json）。
 *               菜单把客户加入或移出黑名单（valid），成功后以 userId 返回，列表据此去掉这个客户。
 */
public class ClientDetailActivity extends BrowseUserInformationActivity implements NetAsynHttpRequestCallBack {

	/**
	 * Utils.replaceURL fills {userId} with the intent extra, for both the GET and the PUT.
	 */
	private static final String USER_URL = "/api/user/{userId}.json";

	/* 客户是否有效（false 即在黑名单里） */
	private Boolean mValid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetWorkRequest.get(Utils.replaceURL(USER_URL, getIntent().getStringExtra("userId")), this);
	}

	@Override
	protected User getBrowseUser() {
		// No user exists at creation; the page is filled later through showUserInformation once
		// the GET answers.
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu stays empty until the first answer sets mValid. A valid customer gets the "add
		// to blacklist" title, and a blacklisted one gets the "remove" title.
		if (mValid != null) {
			getSupportMenuInflater().inflate(R.menu.menu_client_detail, menu);
			menu.findItem(R.id.client_detail_blacklist).setTitle(
					mValid ? R.string.client_detail_blacklist_add : R.string.client_detail_blacklist_remove);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.client_detail_blacklist) {
			// The body holds the opposite of mValid; for example, mValid true gives
			// {"valid":false}. mValid is non-null here because the item only exists after the
			// first load.
			NetWorkRequestParams params = new NetWorkRequestParams("user", "{\"valid\":" + !mValid + "}");
			mNetWorkRequest.put(Utils.replaceURL(USER_URL, getIntent().getStringExtra("userId")), params, this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters parameters, Header[] headers, Object data) {
		// Any status other than "0" shows the error description and leaves mValid and the page
		// unchanged.
		if (!"0".equals(parsingResultCodeStatus(String.valueOf(data)))) {
			abnormalInformationProcessing(String.valueOf(data), "error_description");
			return;
		}
		String user = GJsonManagement.getJsonValue(String.valueOf(data), "result");
		// Only the exact text "false" marks the customer as blacklisted; any other value counts as
		// valid.
		boolean valid = !"false".equals(parsingResultObjectjson(String.valueOf(data), "valid"));
		// A value equal to mValid, or the first load, refreshes the page instead of closing it.
		if (mValid != null && mValid != valid) {
			// 加入或移出了黑名单：所在列表去掉这个客户
			setResult(RESULT_OK, new Intent().putExtra("userId", getIntent().getStringExtra("userId")));
			finish();
			return;
		}
		// Setting mValid before invalidating the menu lets onCreateOptionsMenu pick the right
		// title.
		mValid = valid;
		showUserInformation(new Gson().fromJson(user, User.class));
		supportInvalidateOptionsMenu();
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A failed GET or PUT changes no state, so the menu action can simply be retried.
		errereMessageHandlerListener();
	}
}
