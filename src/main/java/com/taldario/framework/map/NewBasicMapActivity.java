/*
 * Shows one place, given by x, y and address extras, as a marker on an AMap map. Tabs hand that
 * place to the route, nearby-station and surrounding-search screens. onCreate reads the extras,
 * sets the title, forwards the lifecycle to MapView, builds the map once in init, and wires the
 * buttons in newRoutePlanFunc. The search button starts a picker for a result; result code 99 with
 * non-empty text builds a search URL for the current city and opens the results screen.
 * getInstance exposes the latest live screen.
 */
package com.taldario.framework.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.SurroundPoiActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.SearchUtilActivity;
import com.taldario.framework.util.UrlUtil;

/**
 * 默认的展示poi的地图
 */
public class NewBasicMapActivity extends BaseActivity implements
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapLoadedListener, AMap.OnMapLongClickListener {

	public static final String TAG = "NewBasicMapActivity";
	/**
	 * Set on each onCreate and cleared in onDestroy, so getInstance() returns the most recently
	 * created map screen while it is alive.
	 */
	static NewBasicMapActivity instance;
	private String address = "";
	private MapView mapView;
	/**
	 * Both default to 0 when the extra is missing, which puts the marker at LatLng(0, 0).
	 */
	private double xold = 0;
	private double yold = 0;
	private AMap aMap;
	private Marker centerMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, so getInstance returns this screen for the rest of its creation.
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_basic_map_activity);
		getIntentExtras();
		TextView showtitle = (TextView) findViewById(R.id.showtitle);
		// The title extra must be present. Titles of 9 or more characters show the generic label;
		// an 8-character title shows as given.
		if (getIntent().getStringExtra("title").length() < 9) {
			showtitle.setText(getIntent().getStringExtra("title"));
		} else {
			showtitle.setText("搜索结果");
		}
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		newRoutePlanFunc();

	}

	/**
	 * 获得Intent传入的坐标和地址
	 */
	private void getIntentExtras() {
		try {
			xold = getIntent().getDoubleExtra("x", 0);
			yold = getIntent().getDoubleExtra("y", 0);
			address = getIntent().getStringExtra("address");
			Log.w(TAG, "传入坐标：" + xold + "," + yold);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			// The x extra is used as latitude and y as longitude.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(xold, yold), 15);
			aMap.moveCamera(cameraUpdate);
			// The only marker; onMapLoaded and a long press open its info window.
			centerMarker = aMap.addMarker(new MarkerOptions()
					.position(new LatLng(xold, yold)).title(address)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mark_icon_red)));

			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMapLongClickListener(this);

		}

	}

	/**
	 * 设置路线、附近站点、周边搜索标签和搜索按钮的点击事件
	 */
	public void newRoutePlanFunc() {

		View planRouteTab = findViewById(R.id.tab1);

		View hereUsuTab = findViewById(R.id.tab2);

		View aroundSearchTab = findViewById(R.id.tab3);

		hereUsuTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewBasicMapActivity.this,
						UsuNearStationActivity.class);
				// The doubles go out as strings, for example "31.2", under px and py.
				intent.putExtra("px", xold + "");
				intent.putExtra("py", yold + "");
				startActivity(intent);

			}
		});

		planRouteTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewBasicMapActivity.this,
						RouteSearchAct.class);
				// The route screen gets only the title, not the coordinates.
				intent.putExtra("needbackmainpage", false);
				intent.putExtra("title", getIntent().getStringExtra("title"));
				startActivity(intent);
			}
		});

		aroundSearchTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewBasicMapActivity.this,
						SurroundPoiActivity.class);
				// Sent swapped: gpx carries y and gpy carries x.
				intent.putExtra("gpx", yold + "");
				intent.putExtra("gpy", xold + "");
				startActivity(intent);
			}
		});
		// 搜索
		this.findViewById(R.id.ivLifeRightImg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								NewBasicMapActivity.this,
								SearchUtilActivity.class);
						intent.putExtra("stype", "SEARCH_POI_CODE");
						// The picker's answer is matched in onActivityResult by a result code of
						// 99, not by this request code.
						startActivityForResult(intent, 99);
					}
				});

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
		mapView.onDestroy();
		// Only clears the field if it still points here, so destroying an older screen cannot
		// erase a newer one.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {

		// A fresh plain view each time; unlike LocatableMapActivity there is no caching or
		// clipboard copy.
		TextView tv = new TextView(this);
		tv.setText(marker.getTitle());
		tv.setTextColor(getResources().getColor(R.color.black));
		return tv;

	}

	/**
	 * 不支持自定义InfoWindow，如果需要自定义请参照getInfoContents
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onMapLoaded() {
		try {
			// The info window waits for the map to load, so the place's address shows without a
			// tap.
			if (centerMarker != null && !centerMarker.isInfoWindowShown())
				centerMarker.showInfoWindow();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 99:
			String stext = data.getExtras().getString("stext");
			if (stext != null && !"".equals(stext)) {
				// Falls back to city 21 when no currentcityid preference is stored.
				int mCurrentCityID = getSharedPreferences("taldario_life", 0)
						.getInt("currentcityid", 21);
				StringBuilder urlSb = new StringBuilder();
				// ?g_mapid=21&keyname=汉堡
				urlSb.append(UrlUtil.getServiceUrl(this, R.string.searchlife));
				urlSb.append("?g_mapid=");
				urlSb.append(mCurrentCityID);
				urlSb.append("&keyname=");
				// Only the keyword is URL-encoded; the fixed area label is appended raw.
				urlSb.append(Uri.encode(stext));
				urlSb.append("&center=");
				urlSb.append("全部区域");
				urlSb.append("&order=");
				urlSb.append("1");
				urlSb.append("&centerType=");
				urlSb.append(1);
				String finalUrl = urlSb.toString();
				Intent it = new Intent(this, ResultPoiActivity.class);
				it.putExtra("url", finalUrl);
				it.putExtra("keyname", stext);
				Log.w(TAG, "查询地址：" + finalUrl);
				startActivity(it);
				// BaseActivity.onActivityResult 也为 99 打开结果页，这里已打开，不再交给它
				return;
			}
			// Empty or missing text falls through to BaseActivity's handling.
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMapLongClick(LatLng arg0) {
		try {
			Log.w("长按地图", "长按");
			// A long press anywhere recentres on the given place, not on the pressed point.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(xold, yold), 15);
			aMap.animateCamera(cameraUpdate);
			if (centerMarker != null && !centerMarker.isInfoWindowShown())
				centerMarker.showInfoWindow();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Null before any screen is created and after the latest one is destroyed.
	 */
	public static NewBasicMapActivity getInstance() {
		return instance;
	}

}
