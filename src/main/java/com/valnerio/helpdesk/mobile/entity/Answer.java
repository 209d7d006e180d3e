/*
 * Serializable community answer holding its text, question, author, creation time, counters and
 * attachments. Only body and question have setters; the other fields are only read here.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: Answer 
 * @description: 社区回答
 */
public class Answer implements Serializable {
	private static final long	serialVersionUID	= -4175963078216568286L;

	private Integer id;		//id

	private String body;		//内容

	private Question question;		//问题

	private User author;		//作者

	private String createdAt;		//创建时间

	/**
	 * Boxed counts are null, not 0, when the data leaves them out.
	 */
	private Integer voteCount;		//投票数

	private Integer commentCount;		//评论数

	private List<Attachment> attachments;		//附件

	public Integer getId() {
		return id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Question getQuestion() {
		return question;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public User getAuthor() {
		return author;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Integer getVoteCount() {
		return voteCount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
