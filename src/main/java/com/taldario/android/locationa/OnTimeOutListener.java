/*
 * Callback with a single no-argument method signalling a timeout.
 */
package com.taldario.android.locationa;

public interface OnTimeOutListener {
	void onTimeOut();
}
