package com.valnerio.helpdesk.application;

import android.content.res.Resources;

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
}
