/*
 * Shows one location on an AMap MapView with a red marker titled with the passed address. onCreate
 * reads the "x", "y" and "address" extras before init builds the camera and marker from them, and
 * every lifecycle callback is forwarded to the MapView. The marker's info window is a reused
 * TextView that copies its text to the clipboard on long press, and both map loading and a long
 * press on the map bring that window back.
 */
package com.taldario.framework.map;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.ClipboardManager;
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
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.util.DdUtil;

public class BasicMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, AMap.OnMapLongClickListener
{

	private MapView mapView;
	private AMap aMap;
	private String address = "";
	private Marker centerMarker;
	/**
	 * xold is used as the latitude and yold as the longitude of LatLng; both stay 0 when the
	 * extras are missing.
	 */
	private double xold = 0;
	private double yold = 0;
	private String TAG = "BasicMapActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basicmap_activity);
		getIntentExtras();
		DdUtil.initUsuTitleBar(this,"查看地图");
		mapView = (MapView)findViewById(R.id.map);
		// Must run before init, since init calls mapView.getMap().
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
	}

	public void getIntentExtras()
	{
		try {
			xold = getIntent().getDoubleExtra("x", 0);
			yold = getIntent().getDoubleExtra("y", 0);
			// Null when the extra is absent, which leaves the marker without a title.
			address = getIntent().getStringExtra("address");

			Log.w(TAG,"传入坐标："+xold+","+yold);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void init()
	{
		// The null check keeps a repeated call from adding a second marker or listener set.
		if (aMap == null) {
			aMap = mapView.getMap();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(xold, yold), 15);
			aMap.moveCamera(cameraUpdate);

			centerMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(xold, yold)).title(address)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_icon_red)));
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMapLongClickListener(this);
			aMap.getUiSettings().setCompassEnabled(true);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
		else {
			marker.showInfoWindow();
		}
		// Returning true consumes the click, so only this show/hide toggle runs.
		return true;
	}

	@Override
	public View getInfoContents(Marker marker){
		
		// The TextView is kept on the marker through setObject, so later calls reuse it and attach
		// a fresh long-click listener each time.
		TextView textview = (TextView)marker.getObject();
		if (textview == null) {
			textview = new TextView(this);
		}

		try {
			textview.setText(marker.getTitle());
			textview.setMaxEms(11);
			textview.setTextColor(getResources().getColor(R.color.black));

			textview.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					Log.w(TAG, "textview 按了一下");
					ClipboardManager c = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					TextView tv = (TextView)v;
					c.setText(tv.getText().toString());
					DdUtil.showTip(BasicMapActivity.this, "已复制到剪贴板");
					return true;
				}
			});
			marker.setObject(textview);
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return textview;
	}

	@Override
	public View getInfoWindow(Marker marker)
	{
		// Returning null lets the map keep its default window frame and fill it with
		// getInfoContents.
		return null;
	}

	@Override
	public void onMapLoaded()
	{
		try {
			if (centerMarker != null && !(centerMarker.isInfoWindowShown())) {
				// Opens the address window once the map has loaded, unless it is already showing.
				centerMarker.showInfoWindow();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapLongClick(LatLng arg0)
	{
		try {
			Log.w("长按地图", "长按");
			// The pressed point is ignored: any long press animates back to the passed location at
			// zoom 15.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(xold, yold), 15);
			aMap.animateCamera(cameraUpdate);
			if (centerMarker != null && !(centerMarker.isInfoWindowShown())) {
				centerMarker.showInfoWindow();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
