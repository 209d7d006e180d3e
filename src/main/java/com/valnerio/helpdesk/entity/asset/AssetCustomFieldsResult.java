package com.valnerio.helpdesk.entity.asset;

import java.util.List;

/**
 * The system asset fields.
 */
public class AssetCustomFieldsResult {
	public List<AssetCustomFields> list;
}
