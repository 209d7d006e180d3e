/*
 * Serializable reply entity. An id and status wrap a result object that holds a named record with
 * timestamps, an active flag and a list of operations.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: TicketTemplateItem
 * @description: 返回的结果实体
 */
public class TicketTemplateItem implements Serializable{

	private static final long	serialVersionUID	= 3401852193954239992L;
	public int id;
	public int status;
	public resultType result;

	public static class resultType {
		public int id;
		public String name;
		public String createdAt;
		public String updatedAt;
		public boolean active;
		public List<operationsType> operations;
	}

	/**
	 * Each operation points at a ticket custom field through ticketCustomFieldId and carries its
	 * display text, type and value.
	 */
	public static class operationsType {
		public int id;
		public String displayText;
		public String type;
		public String value;
		public int ticketCustomFieldId;
	}

}
