package com.taldario.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.SurroundPoiActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.SearchUtilActivity;
import com.taldario.framework.map.LoadMapAsyncTask;
import com.taldario.framework.map.NewBasicMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * NewBasicMapActivity, opened by LoadMapAsyncTask as ResultPoiActivity runs it for a keyword
 * result (ResultPoiActivity is built by the places area; here the task runs on the first screen of
 * the start): the marker at the place, the tabs to route search, the nearby stops and the places
 * around it, and the search to keyword results.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBasicMapTest {

	/** ResultPoiActivity: a result's x/y, shown on the new map under the keyword's title, closing the list */
	static NewBasicMapActivity showResult(BaseActivity results, String keyname) {
		LoadMapAsyncTask task = new LoadMapAsyncTask(results, false, "老街涮肉(王府井店)", true, true, true);
		task.setTitle(keyname);
		task.execute("", "116.411", "39.913");
		Screens.settle();
		assertTrue(results.isFinishing());
		return (NewBasicMapActivity) Screens.follow(results);
	}

	@Test
	public void markerTabsAndSearchLeadWhereTheyShould() {
		NewBasicMapActivity map = showResult(BasicMapTest.host(), "老街涮肉");
		map.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 10).commit();
		assertEquals("老街涮肉", ((TextView) map.findViewById(R.id.showtitle)).getText().toString());
		Marker marker = ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
		assertEquals(39.913, marker.getPosition().latitude, 1e-9);
		assertEquals(116.411, marker.getPosition().longitude, 1e-9);
		assertTrue(Screens.text(map), Screens.texts(map).contains("老街涮肉王府井店"));

		Screens.click(map, R.id.tab1);
		Intent route = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteSearchAct.class.getName(), route.getComponent().getClassName());
		assertFalse(route.getBooleanExtra("needbackmainpage", true));
		assertEquals("老街涮肉", route.getStringExtra("title"));

		Screens.click(map, R.id.tab2);
		Intent stops = shadowOf(map).getNextStartedActivity();
		assertEquals(UsuNearStationActivity.class.getName(), stops.getComponent().getClassName());
		assertEquals(39.913, Double.parseDouble(stops.getStringExtra("px")), 1e-9);
		assertEquals(116.411, Double.parseDouble(stops.getStringExtra("py")), 1e-9);

		Screens.click(map, R.id.tab3);
		Intent around = shadowOf(map).getNextStartedActivity();
		assertEquals(SurroundPoiActivity.class.getName(), around.getComponent().getClassName());
		assertEquals(116.411, Double.parseDouble(around.getStringExtra("gpx")), 1e-9);
		assertEquals(39.913, Double.parseDouble(around.getStringExtra("gpy")), 1e-9);

		Screens.click(map, R.id.ivLifeRightImg);
		IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
		shadowOf(map).getNextStartedActivity();
		assertEquals(SearchUtilActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(99, search.requestCode);
		// an empty keyword searches nothing
		shadowOf(map).receiveResult(search.intent, 99, new Intent().putExtra("stext", ""));
		assertNull(shadowOf(map).getNextStartedActivity());
		// a keyword opens one result list for the chosen city
		shadowOf(map).receiveResult(search.intent, 99, new Intent().putExtra("stext", "火锅"));
		Intent results = shadowOf(map).getNextStartedActivity();
		assertEquals(ResultPoiActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/aface/searchlife.do?g_mapid=10&keyname=%E7%81%AB%E9%94%85&center=全部区域&order=1&centerType=1",
				results.getStringExtra("url"));
		assertEquals("火锅", results.getStringExtra("keyname"));
		assertNull(shadowOf(map).getNextStartedActivity());

		// the next result's map replaces this one; a long title gives way to a generic one
		NewBasicMapActivity next = showResult(BasicMapTest.host(), "王府井大街一带的火锅店");
		assertTrue(map.isFinishing());
		assertEquals("搜索结果", ((TextView) next.findViewById(R.id.showtitle)).getText().toString());
	}
}
