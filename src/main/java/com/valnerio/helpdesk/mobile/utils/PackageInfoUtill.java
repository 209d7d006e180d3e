package com.valnerio.helpdesk.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 类名: PackageInfoUtill
 * @description: 查询手机上安装的应用
 */
public class PackageInfoUtill {

	/**
	 * 是否安装了某个应用，例如 "com.sina.weibo"
	 * 
	 * @param context
	 * @param packageName 应用包名
	 * @return 已安装时为 true
	 */
	public static boolean getInstallationPackage(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
