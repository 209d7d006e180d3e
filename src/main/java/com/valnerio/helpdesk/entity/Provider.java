/*
 * Serializable provider record: id, name, sub-domain, valid and help-center flags, and timestamps
 * held as strings.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Provider implements Serializable {
    private static final long serialVersionUID = -4036651694280640416L;

    public String createdAt;

    public Boolean isOpenHelpcenter;

    public String name;

    public String subDomain;

    public Boolean valid;

    public Integer id;

    public String updatedAt;
}
