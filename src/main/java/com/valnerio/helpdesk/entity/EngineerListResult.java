package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.Engineer;

import java.io.Serializable;
import java.util.List;

/**
 * One page of engineers with the _total paging counter.
 */
public class EngineerListResult implements Serializable {
    private static final long serialVersionUID = 1864015524473165510L;
    public List<Engineer> engineers;
    public int _total;
}
