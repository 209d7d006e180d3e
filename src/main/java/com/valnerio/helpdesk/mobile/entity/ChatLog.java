package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: ChatLog 
 * @description: 对话记录
 */
public class ChatLog implements Serializable {
	private static final long	serialVersionUID	= -4005889786185288252L;

	private String type;		//类型（text、image、video、file、audio、log）

	private String content;		//内容

	private Attachment attachment;		//附件

	private User user;		//用户

	private Boolean isPublic;		//是否公开

	private String operate;		//操作

	private String createdAt;		//创建时间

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
