/*
 * ORMLite table of company domains used at login, one domain string per row, keyed by a generated
 * id.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: HistoryUserDomain 
 * @description: 历史域名表
 */
@DatabaseTable
public class HistoryUserDomain implements Serializable {
	private static final long	serialVersionUID	= -3732118415468680620L;

	@DatabaseField(generatedId = true)
	private Integer id;		//id

	/**
	 * No unique constraint is declared here, so the same domain can be stored in more than one
	 * row.
	 */
	@DatabaseField
	private String historyUserDomain;		//域名

	public String getHistoryUserDomain() {
		return historyUserDomain;
	}

	public void setHistoryUserDomain(String historyUserDomain) {
		this.historyUserDomain = historyUserDomain;
	}

	/** 历史记录列表显示域名 */
	@Override
	public String toString() {
		// Returns null when no domain is set.
		return historyUserDomain;
	}
}
