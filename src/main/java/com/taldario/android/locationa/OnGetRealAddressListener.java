/*
 * Callback that receives a location once its address has been resolved.
 */
package com.taldario.android.locationa;

/**
 * 取到真实地址时回调
 */
public interface OnGetRealAddressListener {
	void onGetRealAddress(MyLocation location);
}
