/*
 * Static entry points to app-wide state, each reached through the EweiHelpApplication singleton:
 * resources, shared preferences, the logged-in user stored as an object, and a few flags.
 */
package com.valnerio.helpdesk.application;

import android.content.res.Resources;

import com.valnerio.helpdesk.entity.UserInfo;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;

/**
 * 类名: EweiDeskInfo
 * @description: 其他版本取全局信息的入口：应用、资源和主版本写下的共享参数
 */
public class EweiDeskInfo {

	public static EweiHelpApplication getDeskApplication() {
		return EweiHelpApplication.getInstance();
	}

	public static Resources getResources() {
		return getDeskApplication().getResources();
	}

	public static EweiHelpApplication.SharedPrefs getmSharedPrefs() {
		return getDeskApplication().getmSharedPrefs();
	}

	/**
	 * @return 授权已过期（或还没有授权回答）时为 true
	 */
	public static boolean isDeadline() {
		// Delegates to the license check, which also answers true before any license answer has
		// arrived.
		return EweiProviderLicenseCheck.isOverdue();
	}

	/**
	 * 登录的用户：主版本登录时把它存在数据库里（user_id）
	 */
	public static UserInfo getUserInfo() {
		return getmSharedPrefs().getObject("user_info", UserInfo.class);
	}

	/**
	 * 回复是否带上位置：主版本没有这项设置，不带
	 */
	public static boolean isOpenLoction() {
		// Always false, so replies never carry a location.
		return false;
	}

	/**
	 * 是否接收通知：主版本“我的”页的开关（receive_notifications 为 "0" 时开启）
	 */
	public static boolean isNotifyToggle() {
		// The stored value is compared as text, so a number 0 and the string "0" both mean on.
		// When nothing is stored, the default "0" also means on.
		return "0".equals(String.valueOf(getmSharedPrefs().getParam("receive_notifications", "0")));
	}
}
