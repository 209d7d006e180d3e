package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: TagIds 
 * @description: 提交的标签（已有标签只传 id，新标签只传 name）
 */
public class TagIds implements Serializable {
	private static final long	serialVersionUID	= 427485537259827147L;

	private Integer id;		//id

	private String name;		//名称

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
