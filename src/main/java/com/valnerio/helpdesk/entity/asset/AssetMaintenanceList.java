package com.valnerio.helpdesk.entity.asset;

import java.util.List;

/**
 * A page of an asset's maintenance records: recordCount in all, empty when this page holds none.
 */
public class AssetMaintenanceList {
	public int recordCount;

	public boolean empty;

	public List<AssetMaintenance> list;
}
