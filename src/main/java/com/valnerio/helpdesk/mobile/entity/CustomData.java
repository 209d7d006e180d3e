/*
 * Serializable customer reference carrying only a name.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: CustomData 
 * @description: 客户
 */
public class CustomData implements Serializable {
	private static final long	serialVersionUID	= -1289727667150931047L;

	private String name;		//名称

	public String getName() {
		return name;
	}
}
