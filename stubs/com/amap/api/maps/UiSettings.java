// Stand-in for the AMap SDK's map UI settings: keeps the compass flag.
package com.amap.api.maps;

public class UiSettings {

	private boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
