/*
 * Callback contract for location updates and device status tips, plus executing a JSON request
 * into an HTTP response.
 */
package com.taldario.android.locationa;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * @description 数据内容更新接口
 * 
 */
public interface MyLocationListener {
	void onLocationChanged(MyLocation location);

	/**
	 * 状态改变
	 * 
	 * @param tips
	 */
	void onDeviceStatusChange(String tips);

	HttpResponse execute(JSONObject request) throws Exception;
}
