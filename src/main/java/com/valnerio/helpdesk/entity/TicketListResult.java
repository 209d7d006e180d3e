package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.Ticket;

import java.io.Serializable;
import java.util.List;

/**
 * One page of tickets with the _count, _page and _total paging counters.
 */
public class TicketListResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<Ticket> tickets;

    public Integer _count;

    public Integer _page;

    public Integer _total;
}
