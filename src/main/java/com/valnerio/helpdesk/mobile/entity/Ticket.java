/*
 * Holds one helpdesk ticket as returned by the server: the people on it (requester, copied users,
 * handling engineer), where it belongs (service desk, catalog path, type, workflow), and its tags,
 * metrics and custom field values. Times, status, priority and the SLA colour are kept as the
 * server's strings, not parsed. Because the class is Serializable, the whole object graph can be
 * written out at once; every nested type must therefore also be Serializable, or writing a ticket
 * fails with NotSerializableException.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: Ticket 
 * @description: 工单
 */
public class Ticket implements Serializable {
	private static final long	serialVersionUID	= -2881240960942527831L;

	public Integer id;		//id

	/**
	 * A text ticket number kept apart from the numeric id.
	 */
	public String no;		//工单编号

	public String subject;		//主题

	public String status;		//状态

	public String priority;		//优先级

	public String createdAt;		//创建时间

	public String updatedAt;		//更新时间

	public String color;		//SLA 颜色（red、yellow、green）

	public String deleteType;		//删除类型（merger 为合并）

	/**
	 * Boxed Boolean, so it stays null until a value is assigned; callers unboxing it must handle
	 * null.
	 */
	public Boolean subscribed;		//是否关注

	public User requester;		//请求者


	public List<User> ccs;		//抄送人

	public Engineer engineer;		//受理客服

	public ServiceDesk serviceDesk;		//服务台

	public ServiceCatalog serviceCatalog;		//服务目录

	public TicketType ticketType;		//工单类型

	public List<Tags> tags;		//标签

	public WorkFlowTemplate workflowTemplate;		//工作流

	public TicketMetric ticketMetric;		//工单度量

	/**
	 * This is the TicketCustomField type from the com.valnerio.helpdesk.entity package; it is a
	 * different type from the TicketCustomField in this package that SelectData refers to, so
	 * values cannot be moved between the two without conversion.
	 */
	public List<com.valnerio.helpdesk.entity.TicketCustomField> ticketCustomFields;		//自定义字段值

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public String getDeleteType() {
		return deleteType;
	}

	public Boolean getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(Boolean subscribed) {
		this.subscribed = subscribed;
	}

	public User getRequester() {
		return requester;
	}

	public void setRequester(User requester) {
		this.requester = requester;
	}

	public List<User> getCcs() {
		return ccs;
	}

	public void setCcs(List<User> ccs) {
		this.ccs = ccs;
	}

	public Engineer getEngineer() {
		return engineer;
	}

	public void setEngineer(Engineer engineer) {
		this.engineer = engineer;
	}

	public ServiceDesk getServiceDesk() {
		return serviceDesk;
	}

	public void setServiceDesk(ServiceDesk serviceDesk) {
		this.serviceDesk = serviceDesk;
	}

	public ServiceCatalog getServiceCatalog() {
		return serviceCatalog;
	}

	public void setServiceCatalog(ServiceCatalog serviceCatalog) {
		this.serviceCatalog = serviceCatalog;
	}

	public TicketType getTicketType() {
		return ticketType;
	}

	public void setTicketType(TicketType ticketType) {
		this.ticketType = ticketType;
	}

	public List<Tags> getTags() {
		return tags;
	}

	public void setTags(List<Tags> tags) {
		this.tags = tags;
	}

	public WorkFlowTemplate getWorkflowTemplate() {
		return workflowTemplate;
	}

	public void setWorkflowTemplate(WorkFlowTemplate workflowTemplate) {
		this.workflowTemplate = workflowTemplate;
	}

	public TicketMetric getTicketMetric() {
		return ticketMetric;
	}
}
