// Stand-in for the AMap SDK's location source: only its location-changed listener type.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
