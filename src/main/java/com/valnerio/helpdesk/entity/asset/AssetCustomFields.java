package com.valnerio.helpdesk.entity.asset;

/**
 * Asset custom field: a system field (systemFieldKey) or a field of a type's custom form.
 * customFieldOptions is the options' JSON text.
 */
public class AssetCustomFields {
	public Integer id;

	public String title;

	public String type;

	public String systemFieldKey;

	public String customFieldOptions;

	public boolean deleted;
}
