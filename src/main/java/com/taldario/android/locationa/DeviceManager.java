/*
 * Keeps the location devices in insertion order, and can stop every device by calling destory on a
 * snapshot of the set.
 */
package com.taldario.android.locationa;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 可用的定位设备
 */
public class DeviceManager {
	/**
	 * A LinkedHashSet, so iteration follows the order devices were added and an equal device is
	 * stored only once.
	 */
	public Set<LocationDevice> deviceSet = new LinkedHashSet<LocationDevice>();

	/**
	 * 返回设备的副本，遍历时可以清空deviceSet
	 */
	public List<LocationDevice> getDeviceList() {
		return new ArrayList<LocationDevice>(deviceSet);
	}

	/**
	 * 停止所有设备
	 */
	public void disableAllDevice() {
		// Iterates a copy, so destory may remove devices from deviceSet without disturbing this
		// loop.
		for (LocationDevice device : getDeviceList()) {
			device.destory();
		}
	}
}
