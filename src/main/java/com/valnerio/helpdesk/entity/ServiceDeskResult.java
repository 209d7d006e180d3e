/*
 * A Serializable holder for a list of service desks; its fixed serialVersionUID keeps older
 * serialized copies readable.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.ServiceDesk;

import java.io.Serializable;
import java.util.List;

/**
 * A list of service desks.
 */
public class ServiceDeskResult implements Serializable {
    private static final long serialVersionUID = 5546183360870343817L;
    public List<ServiceDesk> serviceDesks;
}
