/*
 * Stand-in for com.tencent.connect.auth.QQAuth (Tencent QQ open SDK, not served). The stand-in
 * keeps no QQ session between sign-ins, so there is never a valid one and logout has nothing to
 * end.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}
}
