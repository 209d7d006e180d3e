/*
 * Stand-in for com.baidu.mapapi.model.LatLng (Baidu map SDK, not served). Callers read the
 * public latitude and longitude fields.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
