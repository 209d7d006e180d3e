/*
 * Generic serializable query reply: scope and status strings plus a list of typed result items.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: RspResult 
 * @description: 查询返回的结果 
 */
public class RspResult<T> implements Serializable{

	private static final long	serialVersionUID	= 7516260670309144461L;
	
	public String scope;
	
	public String status;
	
	public List<T> result;
}
