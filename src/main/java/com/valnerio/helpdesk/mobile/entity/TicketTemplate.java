/*
 * Holds a ticket template's name plus a local index of where it was selected in a list; the index
 * is not from the server and starts at 0.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: TicketTemplate 
 * @description: 工单模板
 */
public class TicketTemplate implements Serializable {
	private static final long	serialVersionUID	= 1691861733180347134L;

	public String name;		//名称

	private int index;		//列表中选中的位置（本地）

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
