package com.valnerio.helpdesk.mobile.application;

import java.util.List;

/**
 * 类名: EweiHelpPermissions
 * @description: 用户权限校验
 */
public class EweiHelpPermissions {

	/**
	 * 判断用户是否拥有某个权限
	 * 
	 * @param userPermissions 用户的权限名列表（/api/permission.json 的 permissions），可为 null
	 * @param permission 权限名，例如 "ticket_update"
	 * @return 列表里有这个权限时为 true；列表为 null 时为 false
	 */
	public static boolean checkUserPermissons(List<String> userPermissions, String permission) {
		return userPermissions != null && userPermissions.contains(permission);
	}
}
