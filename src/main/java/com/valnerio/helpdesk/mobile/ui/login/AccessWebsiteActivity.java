package com.valnerio.helpdesk.mobile.ui.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.login.AccessWebsiteActivity
 * 类描述：访问官网。设置服务器页面“没有网址”时打开，在应用内浏览产品官网（注册公司域名）。
 */
public class AccessWebsiteActivity extends BaseActivity {

	/*产品官网地址（与检查更新同一主机）*/
	private static final String WEBSITE_URL = "http://www.helpdesk.example";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_access_website);
		mWebView = (WebView) findViewById(R.id.access_website_webview);
		// 页面内的链接仍在本页面打开，不跳到外部浏览器
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(WEBSITE_URL);

		setCenterTitle();
		showTitle(R.string.title_activity_access_website);
		replaceActionBarImage(R.drawable.back);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
