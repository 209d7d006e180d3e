package com.valnerio.helpdesk.mobile.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 类名: AccessTokenKeeper
 * @description: 保存微博授权得到的 Token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * 把 Token 写入单独的 SharedPreferences 文件，已有的值被覆盖
	 * 
	 * @param context
	 * @param token 微博授权返回的 Token
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}
}
