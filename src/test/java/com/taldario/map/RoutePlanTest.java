/*
 * Opens RoutePlan and NewRoutePlan through Screens.open with the same destination Intent, and
 * assertDestination checks that each screen centres its MapView there with a label, a marker and a
 * hidden address popup. The NewRoutePlan test then clicks each tab and the search button in turn.
 * Each getNextStartedActivity call pops the Intent started by the click just before it.
 */
package com.taldario.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.SurroundPoiActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.framework.activity.SearchUtilActivity;
import com.taldario.framework.map.NewRoutePlan;
import com.taldario.framework.map.RoutePlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * RoutePlan and NewRoutePlan, the destination on the Baidu map: nothing starts them, so they open
 * from their Intent (title, x latitude, y longitude, address).
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanTest {

	/**
	 * Coordinates go in as double degrees: x is the latitude 31.24 and y the longitude 121.4906.
	 */
	static Intent destination() {
		return new Intent().putExtra("title", "去外滩").putExtra("x", 31.24).putExtra("y", 121.4906)
				.putExtra("address", "外滩观景台");
	}

	/** the map centres on the destination, with its label and marker there, and its popup ready */
	static void assertDestination(Activity screen) {
		MapView map = (MapView) screen.findViewById(R.id.bmapView);
		// The map works in microdegrees, so 31.24 × 1,000,000 gives 31240000 and 121.4906 gives
		// 121490600.
		assertEquals(31240000, map.getMapCenter().getLatitudeE6());
		assertEquals(121490600, map.getMapCenter().getLongitudeE6());
		// Overlay order matters: index 0 must be the text label and index 1 the itemized marker
		// layer, whose first item sits on the destination.
		assertTrue(map.getOverlays().get(0) instanceof TextOverlay);
		GeoPoint marker = ((ItemizedOverlay<?>) map.getOverlays().get(1)).getItem(0).getPoint();
		assertEquals(31240000, marker.getLatitudeE6());
		assertEquals(121490600, marker.getLongitudeE6());
		TextView popup = (TextView) map.findViewById(R.id.txt_addr);
		assertEquals("外滩观景台", popup.getText().toString());
		// The popup already holds the address, yet its parent view starts GONE.
		assertEquals(View.GONE, ((View) popup.getParent()).getVisibility());
	}

	@Test
	public void routePlanShowsTheDestination() {
		assertDestination(Screens.open(RoutePlan.class, destination()));
	}

	@Test
	public void newRoutePlanShowsTheDestinationAndItsTabsAndSearchLeadOn() {
		NewRoutePlan plan = Screens.open(NewRoutePlan.class, destination());
		assertDestination(plan);
		assertTrue(Screens.text(plan), Screens.texts(plan).contains("去外滩"));

		Screens.click(plan, R.id.tab1);
		Intent route = shadowOf(plan).getNextStartedActivity();
		assertEquals(RouteSearchAct.class.getName(), route.getComponent().getClassName());
		assertEquals("去外滩", route.getStringExtra("title"));
		Screens.click(plan, R.id.tab2);
		Intent stations = shadowOf(plan).getNextStartedActivity();
		assertEquals(UsuNearStationActivity.class.getName(), stations.getComponent().getClassName());
		// The stations tab passes the coordinates as strings, px the latitude and py the
		// longitude, while the surroundings tab below swaps them: gpx is the longitude and gpy the
		// latitude.
		assertEquals("31.24", stations.getStringExtra("px"));
		assertEquals("121.4906", stations.getStringExtra("py"));
		Screens.click(plan, R.id.tab3);
		Intent around = shadowOf(plan).getNextStartedActivity();
		assertEquals(SurroundPoiActivity.class.getName(), around.getComponent().getClassName());
		assertEquals("121.4906", around.getStringExtra("gpx"));
		assertEquals("31.24", around.getStringExtra("gpy"));

		Screens.click(plan, R.id.ivLifeRightImg);
		IntentForResult search = shadowOf(plan).getNextStartedActivityForResult();
		// Robolectric also records an Intent started for a result in the plain started queue, so
		// this call discards that copy; without it the next getNextStartedActivity would return
		// the search Intent instead of the results one.
		shadowOf(plan).getNextStartedActivity();
		assertEquals(SearchUtilActivity.class.getName(), search.intent.getComponent().getClassName());
		// The search screen's reply comes back with result code 99 and the keyword in stext, and
		// the plan answers it by starting the results screen.
		shadowOf(plan).receiveResult(search.intent, 99, new Intent().putExtra("stext", "咖啡"));
		Intent results = shadowOf(plan).getNextStartedActivity();
		assertEquals(ResultPoiActivity.class.getName(), results.getComponent().getClassName());
		// The keyword appears UTF-8 percent-encoded in keyname, while center keeps its characters
		// as written.
		assertEquals("http://127.0.0.1:8765/aface/searchlife.do?g_mapid=21&keyname=%E5%92%96%E5%95%A1&center=全部区域&order=1&centerType=1",
				results.getStringExtra("url"));
		// One search reply opens exactly one results screen.
		assertNull(shadowOf(plan).getNextStartedActivity());
	}
}
