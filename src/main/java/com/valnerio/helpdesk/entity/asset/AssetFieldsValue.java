package com.valnerio.helpdesk.entity.asset;

/**
 * An asset's value of a custom field.
 */
public class AssetFieldsValue {
	public AssetCustomFields customField;

	public String value;
}
