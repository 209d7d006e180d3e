/*
 * Serializable SLA figures: a color, response and solve minutes with their planned counterparts,
 * and response and solve levels, all nullable.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class SlaInfo implements Serializable {
    private static final long serialVersionUID = 7229301474342839795L;

    public String color;
    
    public Integer solveMinutes;

    public Integer planResponseMinutes;

    public Integer planSolveMinutes;
    
    public Integer responseMinutes;

    public Integer solveLevel;

    public Integer responseLevel;
}
