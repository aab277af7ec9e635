package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.ResultPoiActivity;
import com.taldario.ddlife.activity.newedition.NewNearActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The nearby tab: once the fix (天安门) comes, its categories; a category lists the places near
 * the fix, nearest first; a search from there opens one result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Test
	public void nearbyTabListsPlacesNearTheFixAndSearchesThem() {
		Activity home = Places.home(10);
		Screens.click(home, R.id.tab2);
		Activity near = Screens.follow(home);
		assertEquals(NewNearActivity.class, near.getClass());
		Screens.wait(Duration.ofSeconds(3));
		Screens.print(near);
		ListView categories = (ListView) near.findViewById(R.id.listNearFirst);
		assertTrue(Screens.text(near), Screens.texts(near).contains("美食"));

		Screens.clickItem(categories, 1); // 美食, after the list's own header
		Activity places = Screens.follow(near);
		assertEquals(NearPoiActivity.class, places.getClass());
		Screens.wait(Duration.ofSeconds(2));
		Screens.print(places);
		String shown = Screens.text(places);
		// within 1000 m of 天安门: 南池子川菜馆 (~500 m) before 前门炸酱面 (~630 m); 老街涮肉 is farther
		assertTrue(shown, shown.indexOf("南池子川菜馆") >= 0 && shown.indexOf("南池子川菜馆") < shown.indexOf("前门老北京炸酱面"));
		assertTrue(shown, !shown.contains("老街涮肉"));

		Screens.click(places, R.id.usu_search);
		Places.search(places, "烤鸭");
		Activity result = Screens.follow(places);
		assertEquals(ResultPoiActivity.class, result.getClass());
		assertNull("one search opens one result screen", shadowOf(places).getNextStartedActivity());
		Screens.wait(Duration.ofSeconds(2));
		assertTrue(Screens.text(result), Screens.text(Screens.print(result)).contains("京味烤鸭"));
	}
}
