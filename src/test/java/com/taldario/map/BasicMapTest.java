package com.taldario.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.map.BasicMapActivity;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.map.MapUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * LoadMapAsyncTask as the stations, route steps, places and discounts screens run it (they are
 * built by their own areas; here it runs on the first screen of the start): the place or point
 * turns into map coordinates through the latlng endpoint and BasicMapActivity opens with its marker
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicMapTest {

	static BaseActivity host() {
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		return (BaseActivity) Screens.follow(logo);
	}

	static AMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.map)).getMap();
	}

	@Test
	public void aStopOpensTheMapAtItsPointWithItsName() {
		BaseActivity host = host();
		// UsuNearStationActivity: a tapped stop's x/y
		new LoadMapAsyncTask(host, false, "天安门东", true).execute("", "116.4013", "39.9078");
		Screens.settle();
		Activity screen = Screens.follow(host);
		assertEquals(BasicMapActivity.class, screen.getClass());
		Marker marker = map(screen).getMapScreenMarkers().get(0);
		assertEquals(39.9078, marker.getPosition().latitude, 1e-9);
		assertEquals(116.4013, marker.getPosition().longitude, 1e-9);
		assertEquals(39.9078, map(screen).getCameraPosition().target.latitude, 1e-9);
		assertTrue(Screens.text(screen), Screens.texts(screen).contains("查看地图"));
		assertTrue(Screens.texts(screen).contains("天安门东"));

		// a long press on the map brings the camera back to the marker
		map(screen).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.0, 116.0), 10));
		((BasicMapActivity) screen).onMapLongClick(new LatLng(39.0, 116.0));
		assertEquals(39.9078, map(screen).getCameraPosition().target.latitude, 1e-9);
		assertEquals(116.4013, map(screen).getCameraPosition().target.longitude, 1e-9);

		// a long press on the info window copies the address
		View info = ((BasicMapActivity) screen).getInfoContents(marker);
		info.performLongClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals("天安门东", clipboard.getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlaceOpensTheMapAtThePlaceAndAnUnknownPlaceSaysSo() throws Exception {
		BaseActivity host = host();
		// DisntDetailActivity / PrivilegeDesc: city name, address, city number, place id
		new LoadMapAsyncTask(host, false, "[北京市东城区王府井大街198号]", false)
				.execute("北京", "北京市东城区王府井大街198号", "10", "p1003", null);
		Screens.settle();
		Activity screen = Screens.follow(host);
		Marker marker = map(screen).getMapScreenMarkers().get(0);
		assertEquals(39.9130, marker.getPosition().latitude, 1e-9);
		assertEquals(116.4110, marker.getPosition().longitude, 1e-9);
		assertEquals("北京市东城区王府井大街198号", marker.getTitle());

		new LoadMapAsyncTask(host, false, "[无名之地]", false).execute("北京", "无名之地", "10", "p0000", null);
		Screens.settle();
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("对不起,没有数据", ShadowToast.getTextOfLatestToast());

		// PoiDetailActivity knows the place's x/y: the map opens at once
		new LoadMapAsyncTask(host, "[北京市东城区东长安街]", "116.3975", "39.9087");
		screen = Screens.follow(host);
		assertEquals(39.9087, map(screen).getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals("北京市东城区东长安街", map(screen).getMapScreenMarkers().get(0).getTitle());

		// realxy: the real coordinates of a point (the stand-in has one datum)
		assertArrayEquals(new double[] { 121.4752, 31.233 }, MapUtil.getRealXY(host, 121.4752, 31.233), 1e-9);
	}
}
