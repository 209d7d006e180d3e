/*
 * Reuses the article web browser screen to show one fixed website, by writing the address into its
 * own Intent under QUESTION_URL and then replacing the title.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import android.os.Bundle;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.workorder.ArticleDetailWebBrowserActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.login.AccessWebsiteActivity
 * 类描述：访问官网。设置服务器页面“没有网址”时打开，在应用内浏览产品官网（注册公司域名）。
 */
public class AccessWebsiteActivity extends ArticleDetailWebBrowserActivity {

	/*产品官网地址（与检查更新同一主机）*/
	private static final String WEBSITE_URL = "http://www.helpdesk.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put before super.onCreate, so the extra is already present when the parent's setup runs.
		getIntent().putExtra(QUESTION_URL, WEBSITE_URL);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so this title replaces any title the parent set.
		showTitle(R.string.title_activity_access_website);
	}
}
