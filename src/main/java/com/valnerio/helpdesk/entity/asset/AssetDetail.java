/*
 * Holds an asset's detail as public fields. Fixed fields are mostly strings, the two amounts are
 * Double, and the custom values are a list of AssetFieldsValue, each pairing a field with its
 * value.
 */
package com.valnerio.helpdesk.entity.asset;

import java.util.List;

/**
 * An asset's detail: fixed fields and its custom field values.
 */
public class AssetDetail {
	public String catalogDsc;
	public String type;
	public String no;
	public String warehousingAt;
	public String name;
	public String model;
	public String snNo;
	public String source;
	public String brand;
	public String channel;
	public String supplier;
	/**
	 * This is a boxed Double, so a missing amount stays null instead of reading as 0.
	 */
	public Double amount;
	public Double estimateAmount;
	public String insureStartAt;
	public String insureOverAt;
	public String expectDiscardAt;
	public String status;
	public String usedAt;
	public String userName;
	public String deliverType;
	public String location;
	public String address;
	public String configuration;
	public String remark;
	public List<AssetFieldsValue> assetCustomFields;
}
