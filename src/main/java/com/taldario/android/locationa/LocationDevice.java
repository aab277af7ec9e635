/*
 * A location source such as GPS, cell or wifi, which can be started, set to keep updating, and
 * stopped.
 */
package com.taldario.android.locationa;

/**
 * 一个定位设备（gps、基站、wifi等）
 */
public interface LocationDevice {
	String getDeviceName();

	/**
	 * 开始定位
	 */
	void doLocation();

	/**
	 * 是否持续更新位置
	 */
	void keepUpdateLocation(boolean keepUpdateLocation);

	/**
	 * 停止定位
	 */
	void destory();
}
