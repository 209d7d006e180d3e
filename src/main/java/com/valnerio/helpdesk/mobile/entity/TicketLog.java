/*
 * Holds one entry in a ticket's history as sent by the server: when it happened, who acted, the
 * reply attached to it if any, and the list of operations it recorded.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: TicketLog 
 * @description: 工单日志
 */
public class TicketLog implements Serializable {
	private static final long	serialVersionUID	= 919765573471587493L;

	private String createdAt;		//创建时间

	private User user;		//操作人

	private TicketComment ticketComment;		//工单回复

	/**
	 * No default value, so it is null unless the server data fills it.
	 */
	private List<Operations> operations;		//操作

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public User getUser() {
		return user;
	}

	public TicketComment getTicketComment() {
		return ticketComment;
	}

	public void setTicketComment(TicketComment ticketComment) {
		this.ticketComment = ticketComment;
	}

	public List<Operations> getOperations() {
		return operations;
	}
}
