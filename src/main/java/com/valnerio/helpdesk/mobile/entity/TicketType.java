/*
 * Holds a ticket type's server id and name plus a local index of where it was chosen in a list;
 * the index is set only by the app and starts at 0.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: TicketType 
 * @description: 工单类型
 */
public class TicketType implements Serializable {
	private static final long	serialVersionUID	= 1041412306147875617L;

	public Integer id;		//id

	public String name;		//名称

	private int index;		//列表中选中的位置（本地）

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
