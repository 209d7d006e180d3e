/*
 * Read-only serializable change from a ticket log: operation type, old value and new value as
 * strings.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: Operations 
 * @description: 工单日志中的操作
 */
public class Operations implements Serializable {
	private static final long	serialVersionUID	= 2138549491138843699L;

	private String type;		//操作类型

	private String from;		//原值

	private String to;		//新值

	public String getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
