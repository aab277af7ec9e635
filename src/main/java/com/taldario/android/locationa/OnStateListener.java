package com.taldario.android.locationa;

/**
 * 设备状态监听
 */
public interface OnStateListener {

	/**
	 * 无可用设备时回调
	 */
	void onNoDeviceState();
}
