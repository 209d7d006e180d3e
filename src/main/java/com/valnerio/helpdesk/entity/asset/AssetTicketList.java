package com.valnerio.helpdesk.entity.asset;

import java.util.List;

/**
 * A page of an asset's related tickets: recordCount in all, empty when this page holds none.
 */
public class AssetTicketList {
	public int recordCount;

	public boolean empty;

	public List<AssetTicket> list;
}
