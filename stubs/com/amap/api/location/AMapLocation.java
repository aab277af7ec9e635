// Stand-in for the AMap SDK's location fix: an android Location whose extras hold "desc" (address text) and "citycode".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
