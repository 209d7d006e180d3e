/*
 * Returns the path of the directory that getExternalFilesDir(null) gives for the application
 * context.
 */
package com.valnerio.helpdesk.utility;

import com.valnerio.helpdesk.application.EweiDeskInfo;

/**
 * 类名: FileUtil
 * @description: 应用保存文件的目录（外部存储上本应用的目录）
 */
public class FileUtil {

	public static String getPath() {
		return EweiDeskInfo.getDeskApplication().getExternalFilesDir(null).getPath();
	}
}
