package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A list row: a title and the object it stands for (a catalog, a text, an image).
 */
public class StringObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;

    public Object obj;

    public StringObject(String title, Object obj) {
        this.title = title;
        this.obj = obj;
    }
}
