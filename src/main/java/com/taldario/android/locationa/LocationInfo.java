/*
 * Bean that Jackson fills from the location node of a cell and wifi reply; it holds latitude and
 * longitude in degrees.
 */
package com.taldario.android.locationa;

/**
 * 基站/wifi定位服务返回的位置（回复中的 location 节点）
 */
public class LocationInfo {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
