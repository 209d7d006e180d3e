/*
 * ORMLite-mapped notification row keyed by the server id. Five fields are persisted columns.
 * operater has no @DatabaseField, so it is not stored and is null on rows loaded from the
 * database.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: Dynamic 
 * @description: 动态（通知）表
 */
@DatabaseTable
public class Dynamic implements Serializable {
	private static final long	serialVersionUID	= 3144934178352424124L;

	/**
	 * id = true makes the given server id the primary key instead of a generated one.
	 */
	@DatabaseField(id = true)
	private Integer id;		//id

	@DatabaseField
	private String type;		//类型（ticket）

	@DatabaseField
	private Integer targetId;		//目标id

	@DatabaseField
	public String message;		//消息

	@DatabaseField
	public String createdAt;		//创建时间

	public User operater;		//操作人

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Integer getTargetId() {
		return targetId;
	}

	public String getMessage() {
		return message;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
