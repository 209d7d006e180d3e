/*
 * Serializable entry of a chat log: type, text, attachment, author, visibility, operation and
 * creation time.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: ChatLog 
 * @description: 对话记录
 */
public class ChatLog implements Serializable {
	private static final long	serialVersionUID	= -4005889786185288252L;

	private String type;		//类型（text、image、video、file、audio、log）

	public String content;		//内容

	public Attachment attachment;		//附件

	public User user;		//用户

	/**
	 * A boxed Boolean, so getIsPublic returns null when the flag is absent, and unboxing it needs
	 * a null check.
	 */
	public Boolean isPublic;		//是否公开

	public String operate;		//操作

	public String createdAt;		//创建时间

	public Integer questionId;		//文章id

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public User getUser() {
		return user;
	}

	public Boolean getIsPublic() {
		return isPublic;
	}

	public String getOperate() {
		return operate;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
