/*
 * Serializable customer-service reference carrying only a name.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: CustomServiceData 
 * @description: 客服
 */
public class CustomServiceData implements Serializable {
	private static final long	serialVersionUID	= -4097524316342203296L;

	private String name;		//名称

	public String getName() {
		return name;
	}
}
