package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * The payload of a ticket push: what happened (type, e.g. "ticket_comment"), to which comment, by whom.
 */
public class PushTicket implements Serializable {
    private static final long serialVersionUID = -4433810735367360162L;
    public String type;
    public Integer ticketCommentId;
    public Integer userId;
}
