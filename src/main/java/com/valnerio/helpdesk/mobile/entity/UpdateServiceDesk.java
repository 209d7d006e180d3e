/*
 * Serializable pair of int ids, an id and a service_desk_id, with plain getters and setters. Both
 * start at zero.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class UpdateServiceDesk implements Serializable{
	
	
	private static final long serialVersionUID = -6334313042264331788L;
	
	private int id;
	
	private int service_desk_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getService_desk_id() {
		return service_desk_id;
	}

	public void setService_desk_id(int service_desk_id) {
		this.service_desk_id = service_desk_id;
	}

}
