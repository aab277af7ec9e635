/*
 * Web links are turned into Intents through WebViewActivty.getLinkIntent, and whichever activity
 * class the Intent names is opened, so the link parsing alone decides the screen and its extras.
 * Screens that no flow here reaches are opened directly with Intents built in the test, copying
 * the extras of a started Intent where a screen needs a plan. The last test checks a pick that
 * comes back by broadcast: the map route screen's field is read right after the pick, with no
 * resume in between.
 */
package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.line.BusLineSearchActivity;
import com.taldario.ddlife.activity.line.BusLineSearchHistory;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.route.CarActivity;
import com.taldario.ddlife.activity.route.ManageRouteSearchList;
import com.taldario.ddlife.activity.route.RouteHistoryAct;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.activity.route.RouteSearchResultDetailAct;
import com.taldario.ddlife.activity.route.TexiDetailActivity;
import com.taldario.ddlife.activity.route.UsuRouteSearchActivity;
import com.taldario.framework.activity.WebViewActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route screens that web pages link to (search://routesearch.do, buslinedetail.do,
 * nearstatsearch.do), and those nothing in the app starts, opened from the Intents they read.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteLinksTest {

	/**
	 * The target class is looked up by the name in the Intent's component, so a link naming a
	 * class not on the classpath fails with ClassNotFoundException, and one naming a non-Activity
	 * fails with ClassCastException from asSubclass.
	 */
	private static Activity link(Activity from, String url) throws Exception {
		Intent intent = WebViewActivty.getLinkIntent(from, url);
		return Screens.print(Screens.open(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
	}

	@Test
	public void webLinksOpenTheRouteLineAndStationScreens() throws Exception {
		Activity home = RouteScreens.home(10);
		// The link's name parameter must land in the destination field, route_search_input2.
		Activity route = link(home, "search://routesearch.do?name=国贸");
		assertEquals(RouteSearchAct.class, route.getClass());
		assertEquals("国贸", ((TextView) route.findViewById(R.id.route_search_input2)).getText().toString());

		Activity line = link(home, "search://buslinedetail.do?searchStr=1路");
		assertEquals(BusLineDetailActivity.class, line.getClass());
		assertTrue(Screens.text(line), Screens.texts(line).contains("途经6站"));

		// With px and py given, the nearby screen opens at that position; only the metro section
		// shows here, while NearStationActivity also lists the bus stations.
		Activity near = link(home, "search://nearstatsearch.do?px=39.9087&py=116.3975");
		assertEquals(UsuNearStationActivity.class, near.getClass());
		assertTrue(Screens.text(near), Screens.texts(near).contains("天安门东"));
		assertTrue(Screens.text(near), Screens.texts(near).contains("附近地铁站") && !Screens.texts(near).contains("附近公交站"));
	}

	@Test
	public void singleLineSearchAndItsHistory() {
		Activity home = RouteScreens.home(10);
		// The screen is opened directly with an Intent from the home; its list already shows the
		// metro lines before any search.
		Activity lines = Screens.print(Screens.open(BusLineSearchActivity.class, new Intent(home, BusLineSearchActivity.class)));
		assertTrue(Screens.text(lines), Screens.texts(lines).contains("地铁1号线"));
		Screens.type(lines, R.id.edit_head_search, "52");
		Screens.click(lines, R.id.but_head_search);
		assertTrue(Screens.text(lines), Screens.texts(lines).contains("52路"));

		// On this screen img_list_start opens the search history, which must hold the 52 just
		// searched.
		Screens.click(lines, R.id.img_list_start);
		Activity history = Screens.follow(lines);
		assertEquals(BusLineSearchHistory.class, history.getClass());
		assertTrue(Screens.text(history), Screens.texts(history).contains("52"));
		// Picking the history row reopens the search screen with the chosen name typed back into
		// its box.
		Screens.clickItem((ListView) history.findViewById(R.id.list), 0);
		Activity again = Screens.follow(history);
		assertEquals(BusLineSearchActivity.class, again.getClass());
		assertEquals("52", ((TextView) again.findViewById(R.id.edit_head_search)).getText().toString());
	}

	@Test
	public void screensNothingStartsOpenFromTheirIntents() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.type(search, R.id.route_search_input1, "西单");
		Screens.type(search, R.id.route_search_input2, "王府井");
		Screens.click(search, R.id.routeSearchBtn);
		Activity result = Screens.follow(search);
		Screens.clickItem((ListView) result.findViewById(R.id.route_search_result_list2_lv), 0);
		// The plan Intent that the result list started is taken rather than opened, and its extras
		// are copied into an Intent for the older detail screen.
		Intent plan = org.robolectric.Shadows.shadowOf(result).getNextStartedActivity();
		Activity older = Screens.print(Screens.open(RouteSearchResultDetailAct.class,
				new Intent(result, RouteSearchResultDetailAct.class).putExtras(plan)));
		assertTrue(Screens.text(older), Screens.texts(older).contains("从西单站出发") && Screens.texts(older).contains("商户"));

		// ManageRouteSearchList opens with an empty Intent and still shows its tabs.
		Activity tabs = Screens.print(Screens.open(ManageRouteSearchList.class, new Intent()));
		assertTrue(Screens.text(tabs), Screens.texts(tabs).contains("只乘公交"));

		// The taxi screen opens with an empty Intent, and its car button starts CarActivity.
		Activity taxiList = Screens.open(TexiDetailActivity.class, new Intent());
		Screens.click(taxiList, R.id.car_but);
		assertEquals(CarActivity.class, Screens.follow(taxiList).getClass());

		// the route screen of the maps: the start picked in 快捷搜索 comes back by broadcast
		Activity usu = Screens.print(Screens.open(UsuRouteSearchActivity.class,
				new Intent().putExtra("px", "116.3975").putExtra("py", "39.9087")));
		Screens.click(usu, R.id.img_list_start);
		Activity tab = Screens.follow(usu);
		// The hot-names Intent is built by hand as in RouteHistoryTest, but tranType and
		// whichPosition are fixed to 1 and start instead of being read from the tab's Intent.
		Intent hot = new Intent(tab, RouteHistoryAct.class).putExtra("tab", 1)
				.putExtra("city_no", tab.getIntent().getStringExtra("city_no"))
				.putExtra("tranType", 1).putExtra("whichPosition", "start");
		Activity names = Screens.open(RouteHistoryAct.class, hot);
		// Tapping row 1 must put 天安门西 into usu's start field by broadcast alone; no resume is
		// called on usu before the field is read.
		Screens.clickItem((ListView) names.findViewById(R.id.list), 1);
		assertEquals("天安门西", ((TextView) usu.findViewById(R.id.route_search_input1)).getText().toString());
	}
}
