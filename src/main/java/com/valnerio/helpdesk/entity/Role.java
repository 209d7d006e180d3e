package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * The role of a user profile (UserInfo.role); the callers read none of its fields.
 */
public class Role implements Serializable {
    private static final long serialVersionUID = 1L;
}
