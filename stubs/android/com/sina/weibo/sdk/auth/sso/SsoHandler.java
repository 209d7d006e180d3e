/*
 * Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo Android SDK 2.x, not served). There
 * is no Weibo client to hand the sign-in to, so authorize falls back to the WeiboAuth sign-in, as
 * the SDK does when the client is missing; no activity result ever comes back for it.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth mWeiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mWeiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		mWeiboAuth.anthorize(listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
