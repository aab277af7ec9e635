/*
 * Lists the hotspots from the wifi service's latest scan, keeping only each BSSID as the MAC.
 */
package com.taldario.android.locationa;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取附近wifi热点
 */
public class WifiInfoManager {
	private WifiManager wifiManager;

	public WifiInfoManager(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 最近一次扫描到的热点；取不到时为空列表
	 */
	public List<WifiInfo> wifiTowers() {
		List<WifiInfo> wifis = new ArrayList<WifiInfo>();
		try {
			// Returns the stored results of the last scan and does not start a new scan.
			List<ScanResult> results = wifiManager.getScanResults();
			if (results != null) {
				for (ScanResult result : results) {
					WifiInfo info = new WifiInfo();
					info.mac = result.BSSID;
					wifis.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wifis;
	}
}
