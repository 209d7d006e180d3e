/*
 * Serializable panel model with a title, a type code, and a nullable id and count.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class PanelView implements Serializable {
    private static final long serialVersionUID = 8319921462281887220L;

    /**
     * Type codes meant for the type field. The constructor does not check that a value is one of
     * them.
     */
    public static final int NEWCLIENT = 1;
    public static final int ENGINEER = 2;
    public static final int COMMUNITY = 3;
    public static final int UNTICKET = 4;
    public static final int MYTICKET = 5;

    public Integer id;

    public String title;

    public int type;

    public Integer count;

    public PanelView() {

    }

    /**
     * Sets id and count to 0 so they are never null, unlike with the no-argument constructor.
     */
    public PanelView(String title, int type) {
        this.title = title;
        this.type = type;
        this.id = 0;
        this.count = 0;
    }
}
