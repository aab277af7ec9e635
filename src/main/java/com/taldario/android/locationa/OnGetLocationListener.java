/*
 * Callback that receives each location that passed validation.
 */
package com.taldario.android.locationa;

/**
 * 每次取到有效位置时回调
 */
public interface OnGetLocationListener {
	void onGetLocation(MyLocation location);
}
