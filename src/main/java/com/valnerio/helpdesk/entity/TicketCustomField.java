package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A ticket's value of a custom field: the field (with its id) and the value.
 */
public class TicketCustomField implements Serializable {
    private static final long serialVersionUID = 1L;

    public CustomField customField;

    public String value;
}
