/*
 * Mutable holder for one LocationInfo, null until setLocation is called.
 */
package com.taldario.android.locationa;

public class LocationHolder {
	private LocationInfo location;

	public LocationInfo getLocation() {
		return location;
	}

	public void setLocation(LocationInfo location) {
		this.location = location;
	}
}
