/*
 * Serializable notification settings for one user. For ticket replies, the help center and the
 * account it keeps separate in-app notice and email switches, plus a monthly email switch. It also
 * holds a User reference and created and updated times as strings, each field behind a plain
 * getter and setter.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class UserNoticeConfig  implements Serializable{
	private static final long	serialVersionUID	= -638917978355784148L;
	private Integer id;					//id
	
	private User user;					//用户

	/**
	 * Each switch is a Boolean wrapper, so an unset switch is null, and testing it directly in a
	 * condition unboxes it and throws.
	 */
	private Boolean ticketReplyNotcie;	//工单回复通知
	
	private Boolean ticketReplyEmail;   //工单回复邮件
 
	private Boolean helpCenterNotice;   //帮助中心通知
	
	private Boolean helpCenterEmail;    //帮助中心邮件
	
	private Boolean accountNotice;      //账户通知
	
	private Boolean accountEmail;       //账户邮件

	private Boolean monthlyEmail;       //月度邮件
	
	/**
	 * Stored as given; this class does no parsing or format check.
	 */
	private String  createdAt;          //创建时间
	
	private String  updatedAt;           //更新时间

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the held User reference itself, so changes made through it show up in this config.
	 */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Boolean getTicketReplyNotcie() {
		return ticketReplyNotcie;
	}

	public void setTicketReplyNotcie(Boolean ticketReplyNotcie) {
		this.ticketReplyNotcie = ticketReplyNotcie;
	}

	public Boolean getTicketReplyEmail() {
		return ticketReplyEmail;
	}

	public void setTicketReplyEmail(Boolean ticketReplyEmail) {
		this.ticketReplyEmail = ticketReplyEmail;
	}

	public Boolean getHelpCenterNotice() {
		return helpCenterNotice;
	}

	public void setHelpCenterNotice(Boolean helpCenterNotice) {
		this.helpCenterNotice = helpCenterNotice;
	}

	public Boolean getHelpCenterEmail() {
		return helpCenterEmail;
	}

	public void setHelpCenterEmail(Boolean helpCenterEmail) {
		this.helpCenterEmail = helpCenterEmail;
	}

	public Boolean getAccountNotice() {
		return accountNotice;
	}

	public void setAccountNotice(Boolean accountNotice) {
		this.accountNotice = accountNotice;
	}

	public Boolean getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(Boolean accountEmail) {
		this.accountEmail = accountEmail;
	}

	public Boolean getMonthlyEmail() {
		return monthlyEmail;
	}

	public void setMonthlyEmail(Boolean monthlyEmail) {
		this.monthlyEmail = monthlyEmail;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	
}
