/*
 * Serializable push payload naming a ticket comment and the user it concerns, tagged with a type.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: ChatMessage 
 * @description: 聊天推送消息
 */
public class ChatMessage implements Serializable {
	private static final long	serialVersionUID	= 3057468061777488505L;

	private String type;		//类型（ticket_comment）

	/**
	 * A primitive int reads 0 when absent, while the boxed userId reads null.
	 */
	private int ticketCommentId;		//工单回复id

	private Integer userId;		//用户id

	public String getType() {
		return type;
	}

	public int getTicketCommentId() {
		return ticketCommentId;
	}

	public Integer getUserId() {
		return userId;
	}
}
