/*
 * Serializable type with no fields beyond its serialization version.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class PanelViewResult implements Serializable {
    private static final long serialVersionUID = 5608508268476589590L;
}
