package com.valnerio.helpdesk.mobile.ui.workorder;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.ArticleDetailWebBrowserActivity
 * 类描述：在应用内浏览工单回复中引用的文章，地址由 question_url 传入。
 */
public class ArticleDetailWebBrowserActivity extends BaseActivity {

	public static final String QUESTION_URL = "question_url";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail_web_browser);
		mWebView = (WebView) findViewById(R.id.article_detail_webview);
		// 页面内的链接仍在本页面打开，不跳到外部浏览器
		mWebView.setWebViewClient(new WebViewClient());
		// 其他版本的调用方传 title 和服务器上的相对地址 url
		String url = getIntent().getStringExtra(QUESTION_URL);
		if (url == null) {
			url = getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()
					+ getIntent().getStringExtra("url");
		}
		mWebView.loadUrl(url);

		setCenterTitle();
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			showTitle(R.string.title_activity_article_detail_web_browser);
		} else {
			showTitle(title);
		}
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
