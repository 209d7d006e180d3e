package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.mobile.entity.Attachment;

import java.io.Serializable;

/**
 * A local file being uploaded to Qiniu: type "pic" or "video", its Qiniu key, the progress text
 * and view, and the attachment that gets the key as contentUrl once uploaded.
 */
public class UploadAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;

    public String localUrl;

    public String key;

    public String content;

    public boolean isCancel;

    public transient Object tvProgress;

    public Attachment attachment;
}
