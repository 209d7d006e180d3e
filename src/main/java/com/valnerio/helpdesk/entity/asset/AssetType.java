package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.mobile.entity.NameValuePair;

import java.util.List;

/**
 * Asset type json.
 */
public class AssetType {
	/**
	 * 父级别类型名称
	 */
	public String name;

	/**
	 * 父级别类型值
	 */
	public String value;

	/**
	 * 子级别类型
	 */
	public List<NameValuePair> children;
}
