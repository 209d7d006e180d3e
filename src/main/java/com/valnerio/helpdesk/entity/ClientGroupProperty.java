package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.Tags;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the customer group form: a fixed row by title, or a custom field.
 */
public class ClientGroupProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public String content;

    public Boolean check;

    public List<Tags> tags;

    public ServiceDesk serviceDesk;

    public CustomField customField;
}
