/*
 * Serializable summary of one chat: its user, first message, and creation and close times kept as
 * strings.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: Chat 
 * @description: 对话
 */
public class Chat implements Serializable {
	private static final long	serialVersionUID	= -2298802710971225154L;

	public Integer id;		//id

	private User user;		//用户

	private String firstMessage;		//第一条消息

	private String createdAt;		//创建时间

	/**
	 * Times are kept as the strings received; no parsing happens here.
	 */
	private String closedAt;		//关闭时间

	public Integer getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public String getFirstMessage() {
		return firstMessage;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getClosedAt() {
		return closedAt;
	}
}
