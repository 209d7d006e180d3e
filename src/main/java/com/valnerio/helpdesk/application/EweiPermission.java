package com.valnerio.helpdesk.application;

import com.valnerio.helpdesk.mobile.application.EweiHelpPermissions;

/**
 * 类名: EweiPermission
 * @description: 其他版本的权限校验，读主版本保存在应用里的用户权限
 */
public class EweiPermission {

	/**
	 * @param permission 权限名，例如 "ticket_create"
	 * @return 当前用户有这个权限时为 true
	 */
	public static boolean isHasPermission(String permission) {
		return EweiHelpPermissions.checkUserPermissons(
				EweiDeskInfo.getDeskApplication().getUserPermissions(), permission);
	}
}
