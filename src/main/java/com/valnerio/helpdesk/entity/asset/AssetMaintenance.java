package com.valnerio.helpdesk.entity.asset;

/**
 * A maintenance record of an asset.
 */
public class AssetMaintenance {
	public String content;

	public String userName;

	public String createdAt;
}
