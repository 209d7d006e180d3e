package com.valnerio.helpdesk.entity.asset;

import java.util.List;

/**
 * The custom form of an asset type.
 */
public class AssetCustomForm {
	public List<AssetCustomFormFields> assetCustomFormFields;
}
