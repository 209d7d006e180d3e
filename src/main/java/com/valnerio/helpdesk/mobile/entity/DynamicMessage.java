/*
 * Serializable holder of public fields describing one ticket message: ticket, subject, content,
 * user, desk, email and device strings, plus two boolean flags.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: DynamicMessage 
 */
public class DynamicMessage implements Serializable {

	private static final long	serialVersionUID	= -3444967653864818470L;
	public String				title;
	public String				type;
	public String				ticketNo;
	public String				subject;
	public String				content;
	public String				userName;
	public String				serviceDeskName;
	public String				email;
	public String				deviceName;
	public boolean				open;
	public boolean				enable;
}
