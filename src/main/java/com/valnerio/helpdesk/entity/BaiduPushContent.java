/*
 * Serializable carrier for a push message payload: an id, a type string and a target id.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class BaiduPushContent implements Serializable{
    private static final long serialVersionUID = 1453538353329964778L;

    public Integer id;

    public String type;

    public Integer targetId;    
}
