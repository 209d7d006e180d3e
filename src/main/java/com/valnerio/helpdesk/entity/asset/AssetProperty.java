package com.valnerio.helpdesk.entity.asset;

/**
 * One row of the asset detail: name and content; obj holds the custom field of a custom row.
 */
public class AssetProperty {
	public String name;

	public String content;

	public String systemFieldKey;

	public Object obj;

	public boolean isCheck;
}
