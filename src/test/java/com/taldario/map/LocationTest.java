package com.taldario.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.android.locationa.MyLocation;
import com.taldario.android.locationa.OnGetCityNoListener;
import com.taldario.android.locationa.OnGetLocationListener;
import com.taldario.android.locationa.OnGetRealAddressListener;
import com.taldario.framework.util.DdUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The location fix from the setting (ddlife.fix.*), from the app's start: it reaches the listeners
 * that screens set on LocationHandler, the stored fix and address that the screens read, and the
 * located city.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@After
	public void clearFix() {
		System.clearProperty("ddlife.fix.lat");
		System.clearProperty("ddlife.fix.lng");
		System.clearProperty("ddlife.fix.desc");
	}

	@Test
	public void aFixReachesTheListenersTheStoredFixAndTheLocatedCity() {
		fix("31.233", "121.4752", "上海市 黄浦区人民大道");
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		final List<MyLocation> fixes = new ArrayList<MyLocation>();
		final List<String> addresses = new ArrayList<String>();
		final List<Integer> cities = new ArrayList<Integer>();
		// as needShowLocalAddr and the city picker set them
		LocationHandler handler = LocationHandler.instance(logo);
		handler.setOnGetLocationListener(new OnGetLocationListener() {
			@Override
			public void onGetLocation(MyLocation location) {
				fixes.add(location);
			}
		});
		handler.setOnGetRealAddressListener(new OnGetRealAddressListener() {
			@Override
			public void onGetRealAddress(MyLocation location) {
				addresses.add(location.getRealAddress());
			}
		});
		handler.setOnGetCityNoListener(new OnGetCityNoListener() {
			@Override
			public void onGetCityNo(int no) {
				cities.add(no);
			}
		});
		// the next fix, once the city list is stored
		Screens.wait(Duration.ofSeconds(20));

		MyLocation last = fixes.get(fixes.size() - 1);
		assertEquals(31.233, last.getLatitude(), 1e-9);
		assertEquals(121.4752, last.getLongitude(), 1e-9);
		assertEquals("黄浦区人民大道", addresses.get(addresses.size() - 1));
		assertEquals(Integer.valueOf(21), cities.get(cities.size() - 1));
		// every reader sees the fix and the located city where they are written
		assertArrayEquals(new String[] { "121.4752", "31.233" }, DdUtil.getXy(logo));
		assertEquals("黄浦区人民大道", DdUtil.getLocaladdrname(logo));
		assertEquals("21", DdUtil.getLocationCityId(logo));
		assertEquals(21, handler.getLocalCityNo());
		assertEquals("上海", DdUtil.getLocationCityName(logo));

		// a fix outside China's range is dropped: the stored fix stays
		int heard = fixes.size();
		fix("0", "121.4752", "上海市 黄浦区人民大道");
		Screens.wait(Duration.ofSeconds(20));
		assertEquals(heard, fixes.size());
		assertArrayEquals(new String[] { "121.4752", "31.233" }, DdUtil.getXy(logo));
	}

	static void fix(String lat, String lng, String desc) {
		System.setProperty("ddlife.fix.lat", lat);
		System.setProperty("ddlife.fix.lng", lng);
		System.setProperty("ddlife.fix.desc", desc);
	}
}
