/*
 * Serializable ticket state with a display name, an index, a short flag string and a TYPE value.
 * setName also derives the flag from the name.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;

public class StateData implements Serializable {
	private static final long	serialVersionUID	= -1334788697416341462L;

	public enum TYPE {
		unassigned, assigned, in_progress, finished
	}

	private String name;
	private int index;
	private String stateFlag;
	private TYPE type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Known labels map to flags; for example, 暂停 gives pending. An unknown label keeps the
		// previous flag, and a null name throws at equals. A later setStateFlag call overrides the
		// derived flag.
		if (name.equals("新建")) {
			stateFlag = "new";
		}
		else if (name.equals("处理中")) {
			stateFlag = "open";
		}
		else if (name.equals("暂停")) {
			stateFlag = "pending";
		}
		else if (name.equals("处理完毕")) {
			stateFlag = "solved";
		}
		else if (name.equals("删除")) {
			stateFlag = "deleted";
		}
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getStateFlag() {
		return stateFlag;
	}

	public void setStateFlag(String stateFlag) {
		this.stateFlag = stateFlag;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}
}
