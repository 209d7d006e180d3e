/*
 * Holds a user group's id, name, customer count and creation time; User saves it as a serialized
 * column, so it must remain Serializable.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: UserGroup 
 * @description: 用户组
 */
public class UserGroup implements Serializable {
	private static final long	serialVersionUID	= -3140943473400112088L;

	public Integer id;		//id

	public String name;		//名称

	public Integer countUser;		//客户数

	public String createdAt;		//创建时间

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
