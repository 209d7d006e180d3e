/*
 * Holds a community topic, with its question and follower counts and whether the current user
 * follows it, as a row in a local ORMLite table keyed by id. Question also keeps a Topic as a
 * serialized column, so one topic can be stored both as its own row and as bytes inside question
 * rows, and the two copies are not linked.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: Topic 
 * @description: 社区话题表
 */
@DatabaseTable
public class Topic implements Serializable {
	private static final long	serialVersionUID	= 4497153249623312124L;

	@DatabaseField(id = true)
	private Integer id;		//id

	@DatabaseField
	private String name;		//名称

	@DatabaseField
	private String type;		//类型

	@DatabaseField
	private Integer questionCount;		//问题数

	@DatabaseField
	private Integer subscriptionCount;		//关注数

	@DatabaseField
	private Boolean subscribed;		//是否关注

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Integer getQuestionCount() {
		return questionCount;
	}

	public Integer getSubscriptionCount() {
		return subscriptionCount;
	}

	public Boolean getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(Boolean subscribed) {
		this.subscribed = subscribed;
	}
}
