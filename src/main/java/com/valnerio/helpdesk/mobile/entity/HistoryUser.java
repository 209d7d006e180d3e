/*
 * ORMLite table class that keeps one email and one password per row under a generated Integer id,
 * with plain accessors. toString returns only the email, so lists bound to these rows show
 * addresses.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: HistoryUser 
 * @description: 历史用户信息表  
 */
@DatabaseTable
public class HistoryUser implements Serializable{
	private static final long	serialVersionUID	= -679280311199392042L;

	/**
	 * allowGeneratedIdInsert lets a row carry its own id on insert; when the id is left null, the
	 * database assigns one.
	 */
	@DatabaseField(generatedId = true,allowGeneratedIdInsert=true)
	private Integer id;
	
	@DatabaseField
	private String historyUserEmail;
	
	@DatabaseField
	private String userPassword;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHistoryUserEmail() {
		return historyUserEmail;
	}

	public void setHistoryUserEmail(String historyUserEmail) {
		this.historyUserEmail = historyUserEmail;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	

	/** 历史记录列表显示邮箱 */
	@Override
	public String toString() {
		return historyUserEmail;
	}
}
