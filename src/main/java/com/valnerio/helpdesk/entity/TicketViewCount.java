package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * The number of tickets in one view.
 */
public class TicketViewCount implements Serializable {
    private static final long serialVersionUID = 4613046527707180217L;
    public Integer viewId;
    public Integer ticketCount;
}
