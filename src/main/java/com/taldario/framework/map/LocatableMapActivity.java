/*
 * Shows an AMap map centred on the device's position and keeps one marker for it. onCreate loads
 * the icons and lets subclasses read intent extras. init then sets up the map once, places a
 * marker from the application's cached location, and registers this activity with the application
 * for location updates. onLocationChanged drops null or unchanged fixes, moves or creates the
 * marker through resetLocationMarker, and pans the camera only on the first accepted fix. MapView
 * receives the activity lifecycle calls, and onDestroy removes pending handler tasks and
 * unregisters the listener.
 */
package com.taldario.framework.map;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.taldario.android.compatible.R;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.application.DDApplication;
import com.taldario.framework.util.DdUtil;

import java.util.ArrayList;

/**
 * 可定位地图基类
 */
public class LocatableMapActivity extends BaseActivity implements
		LocationSource.OnLocationChangedListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, AMap.OnMapLongClickListener,
		AMap.OnMapLoadedListener, SensorEventListener {

	private String address = "";
	private MapView mapView;
	/**
	 * Last applied position; onLocationChanged compares new fixes against it, and onMapLongClick
	 * recentres on it.
	 */
	Location location;
	private AMap aMap;

	private Marker centerMarker;
	/**
	 * Single marker for the device position. It stays null until a location is first applied;
	 * after that resetLocationMarker moves it instead of adding another.
	 */
	private Marker myLocMarker;
	/**
	 * Red then yellow frames, swapped onto myLocMarker for ten seconds after each move.
	 */
	private ArrayList<BitmapDescriptor> arrayListMarkerAnimate;
	private BitmapDescriptor locatMarkerIcon;

	private String TAG = "LocatableMapActivity";

	/**
	 * Stays true until a fix from onLocationChanged has animated the camera; the cached location
	 * applied by setUpByLastLocation does not clear it.
	 */
	private boolean first = true;
	/**
	 * Posts the delayed info-window and icon-restore tasks for myLocMarker; onDestroy removes them
	 * all.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.basicmap_activity);
		DdUtil.initUsuTitleBar(this, "查看地图");
		// Icons are loaded before init, because setUpByLastLocation inside init may already build
		// the marker from locatMarkerIcon.
		initIcons();
		// Runs before the map exists, so overrides can read extras but cannot use aMap yet.
		getIntentExtras();
		mapView = (MapView) findViewById(R.id.map);
		// The saved state must reach MapView before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();

	}

	/**
	 * 初始化要用到的Icon图标
	 */
	public void initIcons() {
		// The null checks let this be called again without reloading the descriptors.
		if (arrayListMarkerAnimate == null) {
			arrayListMarkerAnimate = new ArrayList<BitmapDescriptor>();
			arrayListMarkerAnimate.add(BitmapDescriptorFactory
					.fromResource(R.drawable.mark_icon_red));
			arrayListMarkerAnimate.add(BitmapDescriptorFactory
					.fromResource(R.drawable.mark_icon_yellow));
		}
		if (locatMarkerIcon == null) {
			locatMarkerIcon = BitmapDescriptorFactory
					.fromResource(R.drawable.mark_icon_red);
		}
	}

	/**
	 * 获得Intent传入的信息，子类可重写
	 */
	public void getIntentExtras() {

	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The guard makes this run once, so listeners and the location registration are not
		// repeated.
		if (aMap == null) {
			aMap = mapView.getMap();
			// Default zoom before any position is known; setUpByLastLocation may then recentre at
			// the same zoom.
			CameraUpdate cu = CameraUpdateFactory.zoomTo(15);
			aMap.moveCamera(cu);
			aMap.setInfoWindowAdapter(this);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.setOnMapLongClickListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapLoadedListener(this);
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setCompassEnabled(true);
			setUpByLastLocation();

			// 开始定位
			activate();

		}

	}

	/**
	 * 设置已有的位置（如果还没有定位过则不会生成mylocMarker）
	 */

	public void setUpByLastLocation() {

		DDApplication application = (DDApplication) getApplication();
		// Null when nothing has been located yet; camera and marker then stay as init left them.
		Location location = application.getLastLocation();
		if (location != null) {
			Log.w(TAG, "从上一次定位信息获得已存在的定位");
			// Storing the cached fix means a later onLocationChanged with the same coordinates
			// returns early.
			this.location = location;
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
					location.getLatitude(), location.getLongitude()), 15);
			aMap.moveCamera(cu);
			// A failure while building the marker, such as a Location without extras, is only
			// logged, so the map still opens.
			try {
				resetLocationMarker(location);
			} catch (Exception e) {
				Log.e(TAG, "setUpByLastLocation方法出错！", e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the 1.5 s and 10 s marker tasks so they do not run after the map is destroyed.
		handler.removeCallbacksAndMessages(null);
		mapView.onDestroy();
		// Removes this activity from the application's listener list, so it gets no further fixes.
		deactivate();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Toggles the window; returning true consumes the click so AMap skips its default marker
		// handling.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return true;

	}

	@Override
	public View getInfoContents(Marker marker) {
		// The TextView is cached on the marker through setObject, so later calls reuse and restyle
		// the same view; the first call creates it.
		TextView tv = (TextView) marker.getObject();
		if (tv == null) {
			tv = new TextView(this);
		}

		try {
			tv.setText(marker.getTitle());
			tv.setTextColor(getResources().getColor(R.color.black));
			// Caps the width at 11 ems so long addresses wrap.
			tv.setMaxEms(11);

			tv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press copies the shown title to the clipboard and shows a tip.
					Log.w(TAG, "textview 按了一下");
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					TextView textView = ((TextView) v);
					cmb.setText(textView.getText().toString());
					DdUtil.showTip(LocatableMapActivity.this, "已复制到剪贴板");
					return true;
				}
			});
			marker.setObject(tv);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return tv;
	}

	/**
	 * 不支持自定义InfoWindow，如果需要自定义请参照getInfoContents
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		// Returning null keeps AMap's default frame and fills it from getInfoContents.
		return null;
	}

	/**
	 * 激活定位
	 */
	public void activate() {
		DDApplication application = (DDApplication) getApplication();
		// Registering comes before startLocate so the first fix can reach onLocationChanged.
		application.registLocationChangedListener(this);
		application.startLocate();
	}

	public void deactivate() {
		DDApplication application = (DDApplication) getApplication();
		application.removeLocationChangedListener(this);
	}

	/**
	 * Only stores the fix; it moves neither the marker nor the camera.
	 */
	public void onMyLocationChange(Location loc) {
		Log.w(TAG, "位置改变了！");
		location = loc;

	}

	@Override
	public void onMapLongClick(LatLng arg0) {
		// Does nothing until a position is known. Otherwise it recentres at zoom 15 and reopens
		// the marker's window if closed.
		if (location != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
					location.getLatitude(), location.getLongitude()), 15);
			aMap.animateCamera(cu);
			if (myLocMarker != null && !myLocMarker.isInfoWindowShown()) {
				myLocMarker.showInfoWindow();
			}
		}

	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * 新的定位监听（位置改变）
	 */
	@Override
	public void onLocationChanged(Location data) {
		try {
			// A fix is dropped only when both longitude and latitude exactly equal the stored
			// ones. For example, a second fix at (39.9, 116.4) after the same point returns here,
			// so no tip or icon animation repeats.
			if (data == null) {
				Log.w(TAG, "位置为空！退出方法！");
				return;
			} else if (data != null && this.location != null
					&& data.getLongitude() == this.location.getLongitude()
					&& data.getLatitude() == this.location.getLatitude()) {
				Log.w(TAG, "位置无变化！");
				return;
			}

			// The marker is updated first and the field assigned after; when moving an existing
			// marker, resetLocationMarker also assigns it.
			resetLocationMarker(data);
			this.location = data;
			// Only the first accepted fix moves the camera; later fixes move the marker but leave
			// the user's view alone.
			if (first) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
						data.getLatitude(), data.getLongitude()), 15);
				aMap.animateCamera(cu);
				first = false;
				Log.w(TAG, "移动地图中点至我的位置！");
			}
		} catch (Exception e) {
			Log.e(TAG, "添加我的位置marker时出错！", e);

		}
	}

	/**
	 * 改变定位Marker的信息和位置
	 * 
	 * @param data
	 */
	private void resetLocationMarker(Location data) {
		// The first call adds the marker; every later call moves it.
		if (myLocMarker != null) {
			myLocMarker.setPosition(new LatLng(data.getLatitude(), data
					.getLongitude()));
			this.location = data;
			// Hiding before showing makes the window reopen at the new position.
			if (myLocMarker.isInfoWindowShown()) {
				myLocMarker.hideInfoWindow();
			}
			myLocMarker.showInfoWindow();

			DdUtil.showTip(this, "您的位置发生了变化");
			Log.w(TAG, "改变marker位置！");
			// The icon list makes the marker cycle red and yellow; the posted task sets the single
			// icon back after 10000 ms. Each move posts another task, so quick moves leave several
			// restores pending.
			myLocMarker.setIcons(arrayListMarkerAnimate);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					myLocMarker.setIcon(locatMarkerIcon);
				}
			}, 10000);

		} else {
			MarkerOptions options = new MarkerOptions();
			options.icon(locatMarkerIcon);
			options.position(new LatLng(data.getLatitude(), data.getLongitude()));

			// The title comes from the fix's "desc" extra and is set only here, so later moves
			// keep the first title.
			options.title("我在: " + data.getExtras().getString("desc"));
			myLocMarker = aMap.addMarker(options);
			Log.w(TAG, "添加我的位置marker！");
			Log.w(TAG, "1.5秒后显示marker的标题！");
			// The window opens 1500 ms after the marker is added, unless it is already shown.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!myLocMarker.isInfoWindowShown()) {
						myLocMarker.showInfoWindow();
					}
				}
			}, 1500);

		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
