/*
 * Holds a community question as sent by the server and as a row in a local ORMLite table keyed by
 * id. The author and the topic are each saved as one serialized column rather than as linked rows,
 * so User and Topic must stay Serializable for stored rows to be read back. summary and createdAt
 * have no DatabaseField, so a question loaded from the table has them null.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 类名: Question 
 * @description: 社区问题表
 */
@DatabaseTable
public class Question implements Serializable {
	private static final long	serialVersionUID	= -3803964649529293533L;

	@DatabaseField(id = true)
	public Integer id;		//id

	@DatabaseField
	public String title;		//标题

	@DatabaseField
	private String articleBody;		//内容

	/**
	 * The whole User, including its own serialized photo and group, is stored as bytes in this one
	 * column; editing a User row does not update copies kept here.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public User author;		//作者

	public String summary;		//摘要

	public String createdAt;		//创建时间

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Topic topic;		//话题

	@DatabaseField
	private Integer voteCount;		//投票数

	@DatabaseField
	private Integer commentCount;		//评论数

	@DatabaseField
	private Integer answerCount;		//回答数

	@DatabaseField
	private Integer subscriptionCount;		//关注数

	@DatabaseField
	private Boolean subscribed;		//是否关注

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getArticleBody() {
		return articleBody;
	}

	public User getAuthor() {
		return author;
	}

	public Topic getTopic() {
		return topic;
	}

	public Integer getVoteCount() {
		return voteCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public Integer getAnswerCount() {
		return answerCount;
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
