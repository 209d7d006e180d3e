/*
 * ORMLite table of chat messages per ticket. The database generates id on insert, ticketID is
 * stored in the column "ticket_id", and the ticket comment is kept as a serialized blob.
 */
package com.valnerio.helpdesk.mobile.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 类名: EweiChatMssage 
 * @description: 聊天消息表
 */
@DatabaseTable
public class EweiChatMssage implements Serializable {
	private static final long	serialVersionUID	= -4374490816726426636L;

	/**
	 * generatedId leaves id null until create assigns one.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;		//id

	/**
	 * Queries must use the column name "ticket_id", not the field name.
	 */
	@DatabaseField(columnName = "ticket_id")
	private Integer ticketID;		//工单id

	@DatabaseField
	private Date msgTime;		//消息时间

	@DatabaseField
	private int msgType;		//消息类型

	@DatabaseField
	private String belongId;		//所属（"0" 自己发送）

	@DatabaseField
	private String belongAvatar;		//头像地址

	@DatabaseField
	private int status;		//发送状态

	/**
	 * DataType.SERIALIZABLE stores the TicketComment as Java-serialized bytes, so it must be
	 * Serializable, and rows written before a change to its class may stop loading.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private TicketComment content;		//工单回复

	public void setTicketID(Integer ticketID) {
		this.ticketID = ticketID;
	}

	public Date getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Date msgTime) {
		this.msgTime = msgTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getBelongId() {
		return belongId;
	}

	public void setBelongId(String belongId) {
		this.belongId = belongId;
	}

	public String getBelongAvatar() {
		return belongAvatar;
	}

	public void setBelongAvatar(String belongAvatar) {
		this.belongAvatar = belongAvatar;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public TicketComment getContent() {
		return content;
	}

	public void setContent(TicketComment content) {
		this.content = content;
	}
}
