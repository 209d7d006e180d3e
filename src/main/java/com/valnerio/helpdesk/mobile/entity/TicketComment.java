package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名: TicketComment 
 * @description: 工单回复
 */
public class TicketComment implements Serializable {
	private static final long	serialVersionUID	= -3640126119824020181L;

	public Integer id;		//id

	public Ticket ticket;		//所属工单

	public Boolean open;		//是否公开（false 表示私有）

	public String createdAt;		//创建时间

	public User user;		//回复人

	public String content;		//内容

	public int type;		//消息类型

	public Integer questionId;		//问题id

	public Chat chat;		//对话

	public List<Attachment> attachments = new ArrayList<Attachment>();		//附件

	public int whetherSent;		//发送状态（本地）：0 已发送，1 正在发送，2 发送失败，3 重新发送

	public String status;		//回复时工单的状态

	public String address;		//位置（详细地址）

	public Double axisX;		//经度

	public Double axisY;		//纬度

	public String equipment;		//手机厂商

	public String uId;		//本次发送的唯一标识

	public int sendmsg;		//发送状态（本地，不上传）：1 正在发送，3 已发送，4 发送失败

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public Boolean getOpen() {
		return open;
	}

	public void setOpen(Boolean open) {
		this.open = open;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getQuestionId() {
		return questionId;
	}

	public Chat getChat() {
		return chat;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public int getWhetherSent() {
		return whetherSent;
	}

	public void setWhetherSent(int whetherSent) {
		this.whetherSent = whetherSent;
	}
}
