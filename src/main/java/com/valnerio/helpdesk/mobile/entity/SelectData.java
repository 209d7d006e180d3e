/*
 * Holds one attribute row of the new-ticket form: which kind of attribute it is and the chosen
 * value, kept as a plain Object whose real class depends on the type.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: SelectData 
 * @description: 新建工单的一个属性行（类型和选中的值）
 */
public class SelectData implements Serializable {
	private static final long	serialVersionUID	= 6873219950146402159L;

	public enum TYPE {
		CUSTOMER, HANDLER, COPYTO, KIND, PRIORITY, SERVICEDESK, STATE, TAG, CUSTOMFIELD
	}

	/**
	 * Readers cast data according to this type; a value of the wrong class fails only when it is
	 * cast.
	 */
	private TYPE type;
	/**
	 * 选中的值：User、Engineer、ServiceDesk、WorkFlowTemplate、TicketType、PriorityData、
	 * ServiceCatalog、StateData、标签 JSON、NameValuePair 或 String
	 */
	private Object data;
	/**
	 * 类型为 CUSTOMFIELD 时的自定义字段
	 */
	public TicketCustomField customField;

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
