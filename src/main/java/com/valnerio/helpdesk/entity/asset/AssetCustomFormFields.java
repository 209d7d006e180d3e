package com.valnerio.helpdesk.entity.asset;

/**
 * A field of an asset type's custom form, at its position.
 */
public class AssetCustomFormFields {
	public Integer id;

	public Integer position;

	public AssetCustomFields customField;
}
