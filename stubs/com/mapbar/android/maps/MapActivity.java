// Stand-in for the Mapbar SDK's map activity base class.
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
