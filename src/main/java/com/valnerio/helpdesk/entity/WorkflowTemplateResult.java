/*
 * Serializable page of WorkFlowTemplate items with the paging counters _count, _page and _total,
 * held as nullable Integers.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;

import java.io.Serializable;
import java.util.List;

public class WorkflowTemplateResult implements Serializable {

    private static final long serialVersionUID = -3140529269947203623L;

    public List<WorkFlowTemplate> workflowTemplates;

    public Integer _count;

    public Integer _page;

    public Integer _total;
}
