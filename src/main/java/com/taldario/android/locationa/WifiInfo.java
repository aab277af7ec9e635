/*
 * Plain data holder that identifies a Wi-Fi entry by its public mac field.
 */
package com.taldario.android.locationa;

public class WifiInfo {
	//wifi所对应的mac地址来区分
	public String mac;
}
