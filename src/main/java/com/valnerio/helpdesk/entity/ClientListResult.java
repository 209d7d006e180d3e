package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.User;

import java.io.Serializable;
import java.util.List;

/**
 * One page of customers with the _count, _page and _total paging counters.
 */
public class ClientListResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<User> customers;

    public Integer _count;

    public Integer _page;

    public Integer _total;
}
