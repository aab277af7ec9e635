package com.taldario.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.framework.map.LocatableMapActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * "My location" (LocatableMapActivity), opened as the nearby screens open it: the fix from the
 * setting puts the my-location marker there, and a fix from elsewhere moves it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatableMapTest {

	@After
	public void clearFix() {
		System.clearProperty("ddlife.fix.lat");
		System.clearProperty("ddlife.fix.lng");
		System.clearProperty("ddlife.fix.desc");
	}

	@Test
	public void myLocationMarkerFollowsTheFix() {
		LocationTest.fix("31.233", "121.4752", "上海市 黄浦区人民大道");
		// the app's start (a screen opened without it goes back to the start)
		Screens.open(LogoActivity.class, new Intent());
		// NearFirstActivity / NewNearActivity: new Intent(this, LocatableMapActivity.class)
		LocatableMapActivity map = Screens.open(LocatableMapActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(2));
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		Marker me = aMap.getMapScreenMarkers().get(0);
		assertEquals(31.233, me.getPosition().latitude, 1e-9);
		assertEquals(121.4752, me.getPosition().longitude, 1e-9);
		assertEquals(31.233, aMap.getCameraPosition().target.latitude, 1e-9);
		assertTrue(Screens.text(map), Screens.texts(map).contains("我在: 上海市 黄浦区人民大道"));
		assertTrue(Screens.texts(map).contains("查看地图"));

		// the next fix comes from the Bund
		LocationTest.fix("31.24", "121.4906", "上海市 黄浦区中山东一路");
		Screens.wait(Duration.ofSeconds(20));
		assertEquals(1, aMap.getMapScreenMarkers().size());
		assertEquals(31.24, me.getPosition().latitude, 1e-9);
		assertEquals(121.4906, me.getPosition().longitude, 1e-9);
		assertEquals("您的位置发生了变化", ShadowToast.getTextOfLatestToast());

		// a long press brings the camera back to my location
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.0, 121.0), 12));
		map.onMapLongClick(new LatLng(31.0, 121.0));
		assertEquals(31.24, aMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, aMap.getCameraPosition().zoom, 0);
	}
}
