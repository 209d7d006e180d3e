/*
 * Read-only serializable comment on an answer: author, body text and creation time kept as a
 * string.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: AnswerComment 
 * @description: 回答的评论
 */
public class AnswerComment implements Serializable {
	private static final long	serialVersionUID	= 4312903098430265303L;

	private User author;		//作者

	private String body;		//内容

	private String createdAt;		//创建时间

	public User getAuthor() {
		return author;
	}

	public String getBody() {
		return body;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
