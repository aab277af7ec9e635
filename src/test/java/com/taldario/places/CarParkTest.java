package com.taldario.places;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.FinalCarParking;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.PoiNetTrfficInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The car parks and the places near a route's end (as the route's details open them), and a
 * place's traffic (a page nothing starts).
 */
@RunWith(RobolectricTestRunner.class)
public class CarParkTest {

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	@Test
	public void carParksAndPlacesNearARoutesEndAndAPlacesTraffic() {
		Places.home(10);
		// FinalCarParking reads gpx as y and gpy as x
		Activity parks = Screens.open(FinalCarParking.class, intent(FinalCarParking.class)
				.putExtra("gpx", "39.9087").putExtra("gpy", "116.3975"));
		assertTrue(Screens.text(parks), Screens.text(parks).contains("天安门东停车场"));

		// the places near a route's end, as the route's detail opens them (gpx the end's longitude)
		Preferences.MYCITYID = "10"; // the route search keeps its city here
		Activity end = Screens.open(NearPoiActivity.class, intent(NearPoiActivity.class)
				.putExtra("gpx", "116.4115").putExtra("gpy", "39.9140").putExtra("isFinal", true));
		String shown = Screens.text(end);
		assertTrue(shown, shown.contains("终点周边商户") && shown.contains("500m") && shown.contains("老街涮肉(王府井店)"));
		assertFalse(shown, shown.contains("京味烤鸭"));

		Activity traffic = Screens.open(PoiNetTrfficInfo.class, intent(PoiNetTrfficInfo.class)
				.putExtra("id", "p1002").putExtra("cityno", "10").putExtra("pname", "王府井百货大楼"));
		assertTrue(Screens.text(traffic), Screens.text(traffic).contains("地铁1号线 王府井站"));
	}
}
