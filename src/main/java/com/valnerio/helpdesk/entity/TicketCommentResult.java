/*
 * Serializable page of TicketComment items with the paging counters _count, _page and _total,
 * which are nullable Integers, so unboxing them needs a null check.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.TicketComment;

import java.io.Serializable;
import java.util.List;

public class TicketCommentResult implements Serializable {
    private static final long serialVersionUID = -2875447926782679522L;

    public List<TicketComment> ticket_comments;
    
    public Integer _count;

    public Integer _page;

    public Integer _total;
}
