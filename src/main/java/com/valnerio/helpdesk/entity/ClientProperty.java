package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.mobile.entity.UserGroup;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the customer form: a fixed row by title, or a custom field.
 */
public class ClientProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public String content;

    public String contentUrl;

    public String localFile;

    public Boolean check;

    public List<Tags> tags;

    public UserGroup userGroup;

    public CustomField customField;
}
