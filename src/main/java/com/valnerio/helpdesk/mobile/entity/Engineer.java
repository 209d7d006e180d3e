/*
 * Serializable customer-service agent: nickname, user, default service desk and chat and ticket
 * counts. Only the default desk can be changed through a setter.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: Engineer 
 * @description: 客服
 */
public class Engineer implements Serializable {
	private static final long	serialVersionUID	= 1117651054239264586L;

	public Integer id;		//id

	public String nickname;		//昵称

	public User user;		//用户

	public ServiceDesk defaultServiceDesk;		//默认服务台

	/**
	 * Boxed counts, null when not supplied.
	 */
	public Integer countChat;		//对话数

	public Integer countTicket;		//工单数

	public Integer getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public User getUser() {
		return user;
	}

	public ServiceDesk getDefaultServiceDesk() {
		return defaultServiceDesk;
	}

	public void setDefaultServiceDesk(ServiceDesk defaultServiceDesk) {
		this.defaultServiceDesk = defaultServiceDesk;
	}
}
