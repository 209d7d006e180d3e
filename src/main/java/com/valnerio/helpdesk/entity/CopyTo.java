package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.User;

import java.io.Serializable;

/**
 * A carbon-copy entry of a ticket: the user who gets copies.
 */
public class CopyTo implements Serializable {
    private static final long serialVersionUID = 1L;

    public User user;

    public String email;
}
