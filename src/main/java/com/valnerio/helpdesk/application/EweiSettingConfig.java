/*
 * Fixed build setting: isDebug always returns false in this build.
 */
package com.valnerio.helpdesk.application;

/**
 * 应用设置：是否调试版本（调试版本不做页面统计）
 */
public class EweiSettingConfig {

	private static final boolean DEBUG = false;

	public static boolean isDebug() {
		return DEBUG;
	}
}
