/*
 * Serializable custom ticket field: int id plus title, value, type, notes, validation regexp and
 * options as public strings.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class TicketCustomField implements Serializable {
	private static final long	serialVersionUID	= 5846648299871977010L;
	public int id;
	public String title;
	public String value;
	public String type;
	public String notes;
	public String regexpForValidation;
	public String customFieldOptions;
}
