/*
 * Holds a saved ticket view, a filter with a title, count and sort position, as a row in a local
 * ORMLite table keyed by id. titleName and engineer have no DatabaseField and come back null from
 * the table. The count and position getters turn missing values into 0.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: ViewTicket 
 * @description: 工单视图表
 */
@DatabaseTable
public class ViewTicket implements Serializable {
	private static final long	serialVersionUID	= 1380179572673224619L;

	@DatabaseField(id = true)
	public Integer id;		//id

	@DatabaseField
	public String title;		//标题

	@DatabaseField
	public Integer count;		//工单数量（没有时不显示）

	public String titleName;		//显示的标题

	@DatabaseField
	private String filter;		//过滤条件

	@DatabaseField
	public Double position;		//排序位置

	@DatabaseField
	private boolean systemDefault;		//是否系统默认视图

	public Engineer engineer;		//个人视图所属客服

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count == null ? 0 : count;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * intValue drops the fraction: a stored 2.7 gives 2, and 0.5 gives 0, the same as a missing
	 * position.
	 */
	public int getPosition() {
		return position == null ? 0 : position.intValue();
	}

	public boolean isSystemDefault() {
		return systemDefault;
	}
}
