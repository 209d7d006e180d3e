/*
 * Holds a workflow template from the server: its id, name, a content string built locally as a
 * summary of the node chain, and its list of step nodes. Each node carries a position, an engineer
 * and a service desk.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: WorkFlowTemplate 
 * @description: 工作流模板
 */
public class WorkFlowTemplate implements Serializable {
	private static final long	serialVersionUID	= -4187052603337716524L;
	public Integer				id;
	public String				name;
	public String				content;		//节点链摘要（本地）
	/**
	 * 工作流节点，按 position 排序后使用
	 */
	public List<TemplateNode>	templateNodes;

	/**
	 * 工作流节点
	 */
	public static class TemplateNode implements Serializable {
		private static final long	serialVersionUID	= 2306913517924488103L;
		public Integer				position;
		public Engineer				engineer;
		public ServiceDesk			servicedesk;
	}
}
