package com.valnerio.helpdesk.entity.asset;

/**
 * A ticket related to an asset.
 */
public class AssetTicket {
	public Integer id;

	public String subject;

	public String createdAt;

	public String getIdString() {
		return id == null ? null : id.toString();
	}
}
