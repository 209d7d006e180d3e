package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A page to ask for: pageNumber from 1, pageSize items.
 */
public class Page implements Serializable {
    private static final long serialVersionUID = -2291474180406371335L;
    public int pageNumber = 1;
    public int pageSize = 20;

    public Page() {
    }

    public Page(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
