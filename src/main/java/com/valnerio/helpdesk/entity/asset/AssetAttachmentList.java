package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.mobile.entity.Attachment;

import java.util.List;

/**
 * A page of an asset's attachments: recordCount in all, empty when this page holds none.
 */
public class AssetAttachmentList {
	public int recordCount;

	public boolean empty;

	public List<Attachment> list;
}
