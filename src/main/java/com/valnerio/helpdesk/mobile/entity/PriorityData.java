/*
 * Serializable priority option pairing a display name with its position in a list. The no-argument
 * constructor leaves name null and index 0.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: PriorityData 
 * @description: 优先级
 */
public class PriorityData implements Serializable {
	private static final long	serialVersionUID	= -3924415591531089677L;

	private String name;		//名称

	private int index;		//列表中的位置

	public PriorityData() {
	}

	/**
	 * Takes the index before the name.
	 */
	public PriorityData(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
