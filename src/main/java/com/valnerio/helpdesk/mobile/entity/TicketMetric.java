/*
 * Serializable timing record for one ticket, exposed through plain getters and setters. It keeps
 * response, solve, close and pause times as strings, response and solve durations in minutes, and
 * a qualified flag.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class TicketMetric implements Serializable {
	private static final long	serialVersionUID	= 4759023545543571339L;

	private Integer id;		//id
	
	/**
	 * Times stay as strings; nothing in this class parses them or checks their format.
	 */
	private String responseAt;  //响应时间
	
	private String solvedAt;  //解决时间
	
	private String closedAt;  //关闭时间
	
	private String pausedAt;  //暂停时间
	
	/**
	 * Minute counts are Integer wrappers, so an unset count is null, and unboxing it to int
	 * throws.
	 */
	private Integer responseMinutes;  //响应分钟
	
	private Integer solveMinutes;  //解决分钟
	
	/**
	 * Boolean wrapper with three states: true, false, or null when not set.
	 */
	private Boolean qualified;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getResponseAt() {
		return responseAt;
	}

	public void setResponseAt(String responseAt) {
		this.responseAt = responseAt;
	}

	public String getSolvedAt() {
		return solvedAt;
	}

	public void setSolvedAt(String solvedAt) {
		this.solvedAt = solvedAt;
	}

	public String getClosedAt() {
		return closedAt;
	}

	public void setClosedAt(String closedAt) {
		this.closedAt = closedAt;
	}

	public String getPausedAt() {
		return pausedAt;
	}

	public void setPausedAt(String pausedAt) {
		this.pausedAt = pausedAt;
	}

	public Integer getResponseMinutes() {
		return responseMinutes;
	}

	public void setResponseMinutes(Integer responseMinutes) {
		this.responseMinutes = responseMinutes;
	}

	public Integer getSolveMinutes() {
		return solveMinutes;
	}

	public void setSolveMinutes(Integer solveMinutes) {
		this.solveMinutes = solveMinutes;
	}

	public Boolean getQualified() {
		return qualified;
	}

	public void setQualified(Boolean qualified) {
		this.qualified = qualified;
	}
	
	
}
