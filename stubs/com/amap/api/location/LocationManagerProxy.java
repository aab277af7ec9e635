// Stand-in for the AMap SDK's location manager: delivers a fix read from the ddlife.fix.* system properties to its listener on the main thread, again every minTime ms until removed.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** 在主线程上送出定位（取自系统属性 ddlife.fix.lat/lng/desc/citycode），之后每 minTime 毫秒再送一次 */
	public void requestLocationUpdates(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		// minDistance is ignored and a fix goes out every minTime even if nothing moved, while the
		// AMap SDK also waits for the device to move minDistance.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(readFix(provider));
				handler.postDelayed(this, minTime);
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void destory() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	private static AMapLocation readFix(String provider) {
		AMapLocation fix = new AMapLocation(provider);
		fix.setLatitude(Double.parseDouble(System.getProperty("ddlife.fix.lat", "39.9087")));
		fix.setLongitude(Double.parseDouble(System.getProperty("ddlife.fix.lng", "116.3975")));
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", System.getProperty("ddlife.fix.desc", "北京市 东城区东长安街"));
		extras.putString("citycode", System.getProperty("ddlife.fix.citycode", "010"));
		fix.setExtras(extras);
		return fix;
	}
}
