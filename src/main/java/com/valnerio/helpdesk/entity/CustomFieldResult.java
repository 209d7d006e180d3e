package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of custom fields with the _count, _page and _total paging counters.
 */
public class CustomFieldResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<CustomField> customFields;

    public Integer _count;

    public Integer _page;

    public Integer _total;
}
