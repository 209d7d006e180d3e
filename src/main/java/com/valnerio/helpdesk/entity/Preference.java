/*
 * Serializable title, content text and nullable check flag for one preference entry.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Preference implements Serializable {
    private static final long serialVersionUID = 7534002691425326868L;

    public Boolean check;

    public String content;

    public String title;
}
