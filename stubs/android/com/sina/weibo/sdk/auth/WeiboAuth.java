/*
 * Stand-in for com.sina.weibo.sdk.auth.WeiboAuth (Weibo Android SDK 2.x, not served). There is no
 * Weibo web page to sign in on: anthorize (sic, the SDK's spelling) answers at once, on the main
 * thread, with the values a successful sign-in gives, carrying the access token that the server
 * stand-in knows: the system property stub.signin.token, default "stub-access-token".
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {
	/** Lifetime of the token handed back, in seconds. */
	private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void anthorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", System.getProperty("stub.signin.token", "stub-access-token"));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
