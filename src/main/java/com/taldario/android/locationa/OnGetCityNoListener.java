/*
 * Callback that delivers the city number found for a location.
 */
package com.taldario.android.locationa;

/**
 * 取到所在城市号时回调
 */
public interface OnGetCityNoListener {
	void onGetCityNo(int cityNo);
}
