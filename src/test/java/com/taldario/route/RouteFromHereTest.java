package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A route from the location fix (天安门): the start is "当前位置", the plans start with a walk to
 * the nearest stop. (The fix reaches the app once per JVM, so this class holds this test alone.)
 */
@RunWith(RobolectricTestRunner.class)
public class RouteFromHereTest {

	@Test
	public void routeFromTheCurrentPosition() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		assertEquals("当前位置", ((TextView) search.findViewById(R.id.route_search_input1)).getText().toString());
		Screens.type(search, R.id.route_search_input2, "国贸");
		Screens.click(search, R.id.routeSearchBtn);
		Activity result = Screens.follow(search);
		assertTrue(Screens.text(result), Screens.text(result).contains("-->国贸"));
		Screens.clickItem((ListView) result.findViewById(R.id.route_search_result_list2_lv), 0);
		Activity detail = Screens.follow(result);
		assertTrue(Screens.text(detail), Screens.text(detail).contains("从当前位置步行约"));
	}
}
