/*
 * Holds a service desk's id, name and creation time as sent by the server; Ticket and each
 * workflow node refer to it, and createdAt stays the server's text, unparsed.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: ServiceDesk 
 * @description: 服务台
 */
public class ServiceDesk implements Serializable {
	private static final long	serialVersionUID	= 823610593570798681L;

	public Integer id;		//id

	public String name;		//名称

	public String createdAt;		//创建时间

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
