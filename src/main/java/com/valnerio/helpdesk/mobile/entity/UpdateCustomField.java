/*
 * Serializable holder of a ticket id, a custom field id and a string value.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class UpdateCustomField implements Serializable {
	public class ticketType{
		public int id;
	}
	public class customFieldType{
		public int id;
	}
	
	private static final long	serialVersionUID	= 4384913604738182126L;
	public ticketType ticket;
	public customFieldType customField;
	public String value;
/**
 * Inner classes need an enclosing instance, so both holders are created here, and callers only set
 * their ids.
 */
public UpdateCustomField(){
	ticket=new ticketType();
	customField=new customFieldType();
}

}
