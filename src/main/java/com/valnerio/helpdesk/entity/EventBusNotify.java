package com.valnerio.helpdesk.entity;

/**
 * An EventBus message: type says what changed (2001 a ticket was replied to or assigned, 2002 a
 * view's count), obj carries the payload.
 */
public class EventBusNotify {
    public int type;
    public Object obj;
}
