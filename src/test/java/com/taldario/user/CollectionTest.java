/*
 * Builds two favourites through the UI and checks that MyCollectionActivity lists both. One is a
 * place favourited on its detail page, reached through the home's tab3 search. The other is a
 * transit plan from 西单 to 国贸 collected on its detail. The favourites are then opened from the
 * settings: the places list, a long press asking to delete, and the routes list after switching.
 * The home Activity is kept throughout, and each screen is followed from the one that started it.
 */
package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.MoreActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.my.MyCollectionActivity;
import com.taldario.ddlife.activity.route.RouteSearchResultDetailAct2;
import com.taldario.places.Places;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * My favourites (MyCollectionActivity, from the settings): a place favourited on its detail page
 * shows among the places, a collected route among the routes.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@Test
	public void aFavouritePlaceAndACollectedRouteShowInMyFavourites() {
		Activity home = Places.home(10);
		Screens.click(home, R.id.tab3);
		Activity search = Screens.follow(home);
		// Rows are picked by position, so a change in the order of the search list or the results
		// lands on another place.
		Screens.clickItem((ListView) search.findViewById(R.id.newpoisearchlist), 3);
		Activity list = Screens.follow(search);
		Screens.clickItem((ListView) list.findViewById(R.id.lifeListView), 1);
		Activity detail = Screens.follow(list);
		assertEquals(PoiDetailActivity.class, detail.getClass());
		// tab5 is driven by touch events rather than a click: an ACTION_DOWN then an ACTION_UP at
		// (5,5), both stamped with the current uptime.
		long now = SystemClock.uptimeMillis();
		detail.findViewById(R.id.tab5).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		detail.findViewById(R.id.tab5).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("收藏成功", Users.toast());

		// The route search starts from the home grid's first entry, on the same home Activity kept
		// above.
		Screens.clickItem((GridView) home.findViewById(R.id.GridView), 0);
		Activity route = Screens.follow(home);
		Screens.type(route, R.id.route_search_input1, "西单");
		Screens.type(route, R.id.route_search_input2, "国贸");
		Screens.click(route, R.id.routeSearchBtn);
		Activity plans = Screens.follow(route);
		Screens.clickItem((ListView) plans.findViewById(R.id.route_search_result_list2_lv), 0);
		Activity plan = Screens.follow(plans);
		assertEquals(RouteSearchResultDetailAct2.class, plan.getClass());
		// Collecting the plan is checked only later, in the routes list of the favourites.
		Screens.click(plan, R.id.btnColl);

		// the settings (nobody signed in), then 我的收藏
		Screens.click(home, R.id.setting);
		Activity more = Screens.follow(home);
		assertEquals(MoreActivity.class, more.getClass());
		Screens.click(more, R.id.myfav);
		Activity favourites = Screens.follow(more);
		assertEquals(MyCollectionActivity.class, favourites.getClass());
		assertTrue(Screens.text(favourites), Screens.texts(favourites).contains("京味烤鸭(前门店)"));
		// a long press asks to delete and is used up, so the row's tap does not open the place too
		ListView rows = (ListView) favourites.findViewById(R.id.my_coll_list);
		// The listener is called directly, with a null view and position 1, and must return true;
		// it leaves an alert whose message is checked next.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0));
		assertEquals("确定要删除这条收藏吗？", org.robolectric.Shadows.shadowOf(
				org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// my_cllection_tv2 switches to the routes, which show a route as its two ends joined by "
		// - ".
		Screens.click(favourites, R.id.my_cllection_tv2);
		assertTrue(Screens.text(favourites), Screens.texts(favourites).contains("西单 - 国贸"));
	}
}
