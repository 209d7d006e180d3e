package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.TicketComment;

import java.io.Serializable;

/**
 * A change of a ticket's handler: the new engineer, desk or workflow, the from/to texts shown, and
 * the reply that goes with it.
 */
public class TicketUpdate implements Serializable {
    private static final long serialVersionUID = 7208164523958119543L;
    public Integer id;
    public Integer ticketId;
    public Integer engineerId;
    public Integer serviceDeskId;
    public Integer activitiWorkflowTemplateId;
    public String from;
    public String to;
    public TicketComment ticketComment;
}
