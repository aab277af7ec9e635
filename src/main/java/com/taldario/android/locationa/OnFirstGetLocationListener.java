/*
 * Callback that receives a MyLocation when a location is obtained.
 */
package com.taldario.android.locationa;

public interface OnFirstGetLocationListener {
	/**
	 * 获取位置回调事件
	 * 
	 * @param location
	 */
	void onGetLocation(MyLocation location);
}
