package com.taldario.android.locationa;

/**
 * Holds one cell tower reading; MNC and MCC stay strings.
 */
public class CellIDInfo {
	public int cellId;// 当前基站id
	public int locationAreaCode;// lac基站所在区域码
	public String mobileNetworkCode;// mnc移动网络代码
	public String mobileCountryCode;// mcc移动国家代码 中国460
	public String radioType;// 当前手机所在网络 gsm/cdma/wcdma
}
