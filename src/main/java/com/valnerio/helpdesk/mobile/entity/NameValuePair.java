/*
 * Serializable name and value strings, plus a flag marking the pair as selected.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class NameValuePair implements Serializable {
	private static final long	serialVersionUID	= 3582327260853210096L;

	public String				name;

	public String				value;

	public boolean				selected;
}
