package com.valnerio.helpdesk.mobile.application;

import android.os.Environment;

import java.io.File;

/**
 * 类名: EweiHelpConstants
 * @description: 全局常量
 */
public class EweiHelpConstants {

	/**
	 * 图片存放目录：SD卡下的 eweihelp/picture（拍照的照片和图片缓存都放在这里）
	 */
	public static final String EWEI_PICTURE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "eweihelp" + File.separator + "picture";
}
