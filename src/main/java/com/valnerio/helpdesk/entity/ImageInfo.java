/*
 * Serializable pairing of an image's content URL with a local file path.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable{
    private static final long serialVersionUID = 4619359809055155818L;
    
    public String contentUrl;
    
    public String localFile;
}
