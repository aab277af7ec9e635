/*
 * Drives the route screens under Robolectric with the device's fix set through system properties
 * to central Shanghai, and checks what the app shows. It covers a transit search between two
 * places with its bus filter, the reversed trip and the stations around the route's end, a station
 * page listing its lines, the city's taxi phones with the Intent a tap starts, and the line
 * search's metro notice. Each test starts again from RouteScreens.home, and Screens.follow takes
 * the next Activity the current one started. The properties are set once and not cleared in this
 * class.
 */
package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.activity.near.StationdetailActivity;
import com.taldario.ddlife.activity.route.RouteTaxiPhoneAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In 上海 (the fix at 人民广场): the ride types (subway first, bus only), the return trip, the
 * stations around a route's end, and a station's lines.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteShanghaiTest {

	/**
	 * Runs once before any test here, so every test sees the same fix.
	 */
	@BeforeClass
	public static void fixInShanghai() {
		// Latitude and longitude in decimal degrees; the station test passes the same point as y
		// and x.
		System.setProperty("ddlife.fix.lat", "31.2330");
		System.setProperty("ddlife.fix.lng", "121.4752");
		System.setProperty("ddlife.fix.desc", "上海市 黄浦区人民大道");
		System.setProperty("ddlife.fix.citycode", "021");
	}

	@Test
	public void rideTypesReturnTripAndStationsAroundTheEnd() {
		// Grid position 0 of the home screen opens the form with the two search inputs.
		Activity search = RouteScreens.fromGrid(RouteScreens.home(21), 0);
		Screens.type(search, R.id.route_search_input1, "静安寺");
		Screens.type(search, R.id.route_search_input2, "外滩");
		Screens.click(search, R.id.routeSearchBtn);
		Activity result = Screens.follow(search);
		// The screen's whole text is the assertion's message, so a failure prints what was shown.
		assertTrue(Screens.text(result), Screens.text(result).contains("地铁2号线"));

		// gongjiao switches the plans to buses only: a bus line must appear and the subway line
		// must be gone.
		Screens.click(result, R.id.gongjiao);
		String busOnly = Screens.text(result);
		assertTrue(busOnly, busOnly.contains("20路"));
		assertFalse(busOnly, busOnly.contains("地铁2号线"));

		// The title-bar button reverses the trip, so the heading now names 外滩 first.
		Screens.click(result, R.id.g_head_top_but);
		assertTrue(Screens.text(result), Screens.texts(result).contains("外滩-->静安寺"));

		// After the reversal the trip ends at 静安寺, which is why the stations around the end must
		// include it.
		Screens.click(result, R.id.zuiyou);
		Screens.clickItem((ListView) result.findViewById(R.id.route_search_result_list2_lv), 0);
		Activity detail = Screens.follow(result);
		// rlchezhan on the plan's detail must open NearStationActivity.
		Screens.click(detail, R.id.rlchezhan);
		Activity near = Screens.follow(detail);
		assertEquals(NearStationActivity.class, near.getClass());
		assertTrue(Screens.text(near), Screens.texts(near).contains("终点周边车站"));
		assertTrue(Screens.text(near), Screens.texts(near).contains("静安寺"));
	}

	@Test
	public void stationShowsTheLinesThroughIt() {
		// The home screen is opened though its Activity is unused, so the app is started before
		// the station screen is opened directly.
		RouteScreens.home(21);
		Intent intent = new Intent().putExtra("name", "人民广场").putExtra("x", "121.4752").putExtra("y", "31.2330");
		// The package and class name make the Intent explicit.
		intent.setClassName("com.taldario.android.compatible", StationdetailActivity.class.getName());
		Activity station = Screens.print(Screens.open(StationdetailActivity.class, intent));
		// The heading counts three lines; the second row of list1 must lead to the detail of
		// 地铁2号线.
		assertTrue(Screens.text(station), Screens.texts(station).contains("人民广场站的公交线共有3条"));
		Screens.clickItem((ListView) station.findViewById(R.id.list1), 1);
		Activity line = Screens.follow(station);
		assertEquals(BusLineDetailActivity.class, line.getClass());
		assertTrue(Screens.text(line), Screens.texts(line).contains("地铁2号线"));
	}

	@Test
	public void taxiPhonesOfTheCityAndATapDials() {
		// auto_but on the bus form opens the taxi screen, whose rltelOrder row opens the phone
		// list.
		Activity bus = RouteScreens.fromGrid(RouteScreens.home(21), 0);
		Screens.click(bus, R.id.auto_but);
		Activity taxi = Screens.follow(bus);
		Screens.click(taxi, R.id.rltelOrder);
		Activity phones = Screens.follow(taxi);
		assertEquals(RouteTaxiPhoneAct.class, phones.getClass());
		assertTrue(Screens.text(phones), Screens.texts(phones).contains("上海出租车电话叫车"));
		Screens.clickItem((ListView) phones.findViewById(R.id.list), 0);
		// Robolectric records the Intent instead of starting it, and getNextStartedActivity takes
		// it from the queue; ACTION_DIAL only fills the dialer.
		Intent dial = org.robolectric.Shadows.shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:96200", dial.getData().toString());
	}

	@Test
	public void lineSearchShowsTheCitysMetroNotice() {
		Activity lines = RouteScreens.fromGrid(RouteScreens.home(21), 2);
		// The text is read only after settle lets pending work run.
		Screens.settle();
		assertTrue(Screens.text(lines), Screens.text(lines).contains("地铁线路图: 地铁2号线"));
	}
}
