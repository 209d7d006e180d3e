package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A custom field of tickets or customers; customFieldOptions is the options' JSON text.
 */
public class CustomField implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer id;

    public String title;

    public String notes;

    public String value;

    public boolean required;

    public String systemFieldKey;

    public String customFieldOptions;
}
