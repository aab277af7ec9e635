/*
 * Drives the app from its start screen into each screen that opens a map and checks the map
 * screen's first marker against the expected coordinates and title. home() writes two stored
 * preferences before opening LogoActivity, follows the start to the home screen and waits there.
 * fromGrid and the tests then walk chains of screens, following each started activity, and end
 * with assertAt on the map screen. The map itself is reached through BasicMapTest.map, so both
 * test classes read markers the same way.
 */
package com.taldario.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.model.Marker;
import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.PrivilegeDesc;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchResultDetailAct2;
import com.taldario.framework.map.BasicMapActivity;
import com.taldario.framework.map.NewBasicMapActivity;
import com.taldario.framework.util.UrlUtil;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The map screens from the screens that open them (the nearby pages' map button: NearbyMapButtonTest):
 * a keyword that lists no place, a station, a bus line's stop, a route's step and a coupon's outlet, each with
 * the marker at the place asked.
 */
@RunWith(RobolectricTestRunner.class)
public class MapCallersTest {

	/** The new home for 北京 after a later start (the fix lies at 天安门). */
	static Activity home() {
		Context app = RuntimeEnvironment.getApplication();
		// Both preferences are written with commit(), which stores them synchronously, so they are
		// in place before LogoActivity opens and reads them; city 10 is the same id the search URL
		// below passes as g_mapid.
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		app.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 10).commit();
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		Activity home = Screens.follow(logo);
		Screens.wait(Duration.ofSeconds(3));
		return home;
	}

	/**
	 * The cell is a zero-based position in the home grid: in these tests cell 0 leads to route
	 * search, cell 1 to the nearby stations and cell 2 to the bus line search.
	 */
	static Activity fromGrid(Activity home, int cell) {
		Screens.clickItem((GridView) home.findViewById(R.id.GridView), cell);
		return Screens.follow(home);
	}

	/**
	 * Only the first marker on the map screen is checked; a map screen with no markers makes
	 * get(0) throw IndexOutOfBoundsException instead of failing an assertion.
	 */
	static Marker marker(Activity map) {
		return BasicMapTest.map(map).getMapScreenMarkers().get(0);
	}

	/**
	 * A tolerance of 1e-9 means the marker must sit at exactly the given four-decimal coordinates,
	 * such as 39.9078 and 116.4013 for the station below.
	 */
	static void assertAt(Activity map, double lat, double lng) {
		assertEquals(lat, marker(map).getPosition().latitude, 1e-9);
		assertEquals(lng, marker(map).getPosition().longitude, 1e-9);
	}

	@Test
	public void aKeywordThatListsNoPlaceShowsItsPointOnTheMap() {
		Activity home = home();
		// as BaseActivity opens the results of a search
		String url = UrlUtil.getServiceUrl(home, R.string.searchlife) + "?g_mapid=10&keyname=五道口&center=全部区域&order=1&centerType=1";
		Activity result = Screens.open(ResultPoiActivity.class,
				new Intent(home, ResultPoiActivity.class).putExtra("url", url).putExtra("keyname", "五道口"));
		Activity map = Screens.follow(result);
		assertEquals(NewBasicMapActivity.class, map.getClass());
		// The result list closes itself when it hands over to the map, so the map screen is the
		// only thing left to follow.
		assertTrue(result.isFinishing());
		assertAt(map, 39.9930, 116.3380);
		assertTrue(Screens.text(map), Screens.texts(map).contains("五道口"));
	}

	@Test
	public void aStationABusLineStopAndARouteStepShowOnTheMap() {
		Activity home = home();
		Activity stations = fromGrid(home, 1);
		assertEquals(NearStationActivity.class, stations.getClass());
		Screens.clickItem((ListView) stations.findViewById(R.id.near_station_list), 1); // 天安门东, after the header
		Activity map = Screens.follow(stations);
		assertEquals(BasicMapActivity.class, map.getClass());
		assertAt(map, 39.9078, 116.4013);
		assertTrue(marker(map).getTitle(), marker(map).getTitle().startsWith("天安门东"));

		Activity lines = fromGrid(home, 2);
		Screens.clickItem((ListView) lines.findViewById(R.id.busline_search_list1), 0); // 地铁1号线
		Activity line = Screens.follow(lines);
		assertEquals(BusLineDetailActivity.class, line.getClass());
		ListView stops = (ListView) line.findViewById(R.id.buslineDetailList);
		Screens.clickItem(stops, 1); // its first stop: 国贸, towards 复兴门
		map = Screens.follow(line);
		assertAt(map, 39.9088, 116.4614);
		assertEquals("国贸", marker(map).getTitle());

		Activity search = fromGrid(home, 0);
		Screens.type(search, R.id.route_search_input1, "西单");
		Screens.type(search, R.id.route_search_input2, "国贸");
		Screens.click(search, R.id.routeSearchBtn);
		Activity plans = Screens.follow(search);
		Screens.clickItem((ListView) plans.findViewById(R.id.route_search_result_list2_lv), 0);
		Activity detail = Screens.follow(plans);
		assertEquals(RouteSearchResultDetailAct2.class, detail.getClass());
		// The step is found by its Integer tag 0 inside mulilist1, not by a list position, so the
		// first step is picked even though the step rows are not a ListView here.
		View step = detail.findViewById(R.id.mulilist1).findViewWithTag(Integer.valueOf(0));
		step.performClick();
		Screens.settle();
		map = Screens.follow(detail);
		assertEquals(BasicMapActivity.class, map.getClass());
		assertAt(map, 39.9076, 116.3743); // the first step: from 西单 station
		assertEquals("西单站出发", marker(map).getTitle());
	}

	@Test
	public void aCouponsOutletShowsOnTheMap() {
		Activity home = home();
		// as the coupon detail opens its outlets
		Activity outlets = Screens.open(PrivilegeDesc.class, new Intent(home, PrivilegeDesc.class)
				.putExtra("cityno", "10").putExtra("id", "c1002").putExtra("from", "coupon"));
		ListView list = (ListView) outlets.findViewById(R.id.list1);
		// If no outlet has this name, row stays -1 and is passed to clickItem unchanged; if
		// several match, the last one wins.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Map && "京味烤鸭(国贸店)".equals(((Map<?, ?>) item).get("pname"))) {
				row = i;
			}
		}
		Screens.clickItem(list, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拨打电话, 查看地图, …
		// Lets the map load started by the dialog choice finish before the started map screen is
		// followed.
		Screens.settle();
		Activity map = Screens.follow(outlets);
		assertEquals(BasicMapActivity.class, map.getClass());
		assertAt(map, 39.9085, 116.4590);
		assertEquals("北京市朝阳区建国门外大街6号", marker(map).getTitle());
	}
}
