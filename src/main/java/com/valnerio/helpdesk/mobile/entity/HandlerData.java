/*
 * Serializable holder carrying a single untyped object in its public data field.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: HandlerData 
 */
public class HandlerData implements Serializable{
	private static final long	serialVersionUID	= 4010824127987043899L;
	public Object data;

}
