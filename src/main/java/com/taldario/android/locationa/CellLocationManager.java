/*
 * Sends one location request on a background thread and hands the result to the main thread.
 * start() builds a JSON request from CellInfoManager's serving cell and WifiInfoManager's hotspot
 * MACs, then sends it with LocationHandler. It reads latitude and longitude out of the reply,
 * stores them in fields, and posts onLocationChanged to the main looper. stop() only clears a
 * flag, which the posted callback checks before running.
 */
package com.taldario.android.locationa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基站与wifi定位：把当前基站和附近热点发给定位服务（经LocationHandler.execute），
 * 回复 {"location":{"latitude":..,"longitude":..}} 取到后在主线程回调onLocationChanged
 */
public abstract class CellLocationManager {
	private Context context;
	private CellInfoManager cellManager;
	private WifiInfoManager wifiManager;
	private double latitude;
	private double longitude;
	/**
	 * Volatile so that a stop() on the main thread is seen by the callback posted from the worker
	 * thread.
	 */
	private volatile boolean started = false;

	public CellLocationManager(Context context, CellInfoManager cellManager, WifiInfoManager wifiManager) {
		this.context = context;
		this.cellManager = cellManager;
		this.wifiManager = wifiManager;
	}

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}

	/**
	 * 在后台请求一次定位；stop之后到达的结果不再回调
	 */
	public void start() {
		// Each call starts a new thread, so calling start twice sends two requests, and each may
		// call back.
		started = true;
		new Thread("celllocation") {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					request.put("version", "1.1.0");
					request.put("host", "maps.google.com");
					JSONArray cells = new JSONArray();
					for (CellIDInfo cell : cellManager.cellTowers()) {
						// radio_type sits at the top level and is overwritten on each pass, so the
						// last cell's type wins; with no cells the key is never set.
						request.put("radio_type", cell.radioType);
						JSONObject c = new JSONObject();
						c.put("cell_id", cell.cellId);
						c.put("location_area_code", cell.locationAreaCode);
						c.put("mobile_country_code", cell.mobileCountryCode);
						c.put("mobile_network_code", cell.mobileNetworkCode);
						cells.put(c);
					}
					request.put("cell_towers", cells);
					JSONArray wifis = new JSONArray();
					for (WifiInfo wifi : wifiManager.wifiTowers()) {
						JSONObject w = new JSONObject();
						w.put("mac_address", wifi.mac);
						wifis.put(w);
					}
					request.put("wifi_towers", wifis);

					HttpResponse response = LocationHandler.instance(context).execute(request);
					ObjectMapper mp = new ObjectMapper();
					// Extra fields in the reply are ignored, so only the location node has to
					// match LocationHolder.
					mp.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					LocationHolder holder = mp.readValue(EntityUtils.toString(response.getEntity()), LocationHolder.class);
					LocationInfo info = holder.getLocation();
					// Without a location node nothing is posted, and latitude() and longitude()
					// keep their earlier values.
					if (info != null) {
						latitude = info.getLatitude();
						longitude = info.getLongitude();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// The flag is read when the runnable runs, not when it is posted,
								// so a stop() that comes after the request but before this point
								// suppresses the callback.
								if (started) {
									onLocationChanged();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	/**
	 * 取到位置后调用，latitude()/longitude()为新位置
	 */
	public abstract void onLocationChanged();
}
