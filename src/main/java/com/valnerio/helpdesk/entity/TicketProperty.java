package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * One row of a ticket's properties: its name, shown content, hint, and the field it comes from
 * (systemFieldKey for fixed fields, obj for a custom field).
 */
public class TicketProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;

    public String content;

    public String notes;

    public boolean required;

    public String systemFieldKey;

    public Object obj;
}
