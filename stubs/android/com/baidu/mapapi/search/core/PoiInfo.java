/*
 * Stand-in for com.baidu.mapapi.search.core.PoiInfo (Baidu map search SDK, not served). Callers
 * read the public name, address and location fields.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public LatLng location;
}
