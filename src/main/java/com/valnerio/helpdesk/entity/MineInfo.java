/*
 * Serializable pair of a display name and an Android resource id.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class MineInfo implements Serializable{
    private static final long serialVersionUID = -8209410754162931889L;

    public String name;

    public int resId;
}
