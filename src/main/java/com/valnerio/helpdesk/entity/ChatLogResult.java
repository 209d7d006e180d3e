package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.ChatLog;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a customer's chat history with the _count, _page and _total paging counters.
 */
public class ChatLogResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<ChatLog> chat_logs;

    public Integer _count;

    public Integer _page;

    public Integer _total;
}
