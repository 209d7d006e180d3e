/*
 * Serializable holder pairing a subdomain string with a username through public mutable fields.
 */
package com.valnerio.helpdesk.utility;

import java.io.Serializable;

public class SubDomain implements Serializable {
    private static final long serialVersionUID = -4844231794405305198L;
    public String subDomain;
    public String username;

}
