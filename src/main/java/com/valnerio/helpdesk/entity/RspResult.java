/*
 * Generic response wrapper holding a status string and a list of T.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class RspResult<T> implements Serializable {

    private static final long serialVersionUID = 558853487920783275L;

    public String status;

    public List<T> result;
}
