/*
 * Serializable user profile: the linked User, an id, a Role, a nickname and a default ServiceDesk,
 * all public and possibly null.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.User;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 5152604365182333923L;

    public User user;

    public Integer id;

    public Role role;

    public String nickname;

    public ServiceDesk defaultServiceDesk;
}
