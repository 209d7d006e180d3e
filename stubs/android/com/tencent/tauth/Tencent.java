/*
 * Stand-in for com.tencent.tauth.Tencent (Tencent QQ open SDK, not served). There is no QQ client
 * or page to sign in on: loginWithOEM answers at once, on the main thread, with the JSON object a
 * successful sign-in gives, carrying the access token that the server stand-in knows: the system
 * property stub.signin.token, default "stub-access-token".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** Lifetime of the token handed back, in seconds. */
	private static final long EXPIRES_IN = 90L * 24 * 60 * 60;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void loginWithOEM(Activity activity, String scope, final IUiListener listener,
			String registerChannel, String installChannel, String businessId) {
		final JSONObject response = new JSONObject();
		try {
			response.put("access_token", System.getProperty("stub.signin.token", "stub-access-token"));
			response.put("expires_in", String.valueOf(EXPIRES_IN));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
