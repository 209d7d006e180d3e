/*
 * Serializable pairing of a raw string value with a TicketCustomField object.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: TicketPropertiesData 
 * @description: 工单属性
 */
public class TicketPropertiesData implements Serializable{

	private static final long	serialVersionUID	= -6579707386150299941L;

	public String data;
	
	public TicketCustomField customField;
}
