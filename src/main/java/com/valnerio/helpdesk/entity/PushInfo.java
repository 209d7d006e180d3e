package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * A message pushed on a CometD channel: data is its payload.
 */
public class PushInfo<T> implements Serializable {
    private static final long serialVersionUID = 3650245086233179025L;
    public String channel;
    public T data;
}
