package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.User;

import java.io.Serializable;

/**
 * An entry of the community feed: who did something on which question, and when.
 */
public class QuestionDynamicLog implements Serializable {
    private static final long serialVersionUID = 1L;

    public Question question;

    public User user;

    public String createdAt;
}
