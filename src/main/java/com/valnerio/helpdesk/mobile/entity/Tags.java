/*
 * Holds a tag from the server plus two local fields, its position in the tag layout and a checked
 * flag, which start as 0 and false until the UI sets them.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

/**
 * 类名: Tags 
 * @description: 标签
 */
public class Tags implements Serializable {
	private static final long	serialVersionUID	= 3395022094282906569L;

	private Integer id;		//id

	public String name;		//名称

	private int index;		//在标签布局中的位置（本地）

	private boolean checked;		//是否选中（本地）

	public Integer getId() {
		return id;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
