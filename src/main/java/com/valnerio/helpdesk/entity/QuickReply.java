package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A canned reply: its title and the text it inserts.
 */
public class QuickReply implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public String content;
}
