/*
 * Each test opens the route screen from grid cell 0 of a fresh home, types names into the two
 * inputs and taps search. The results, picker dialogs, alerts and toasts are then read in the
 * order the screen produces them. Dialog rows are tapped through RouteScreens.pickInDialog, which
 * uses the dialog shown last, so the start picker must be answered before the end picker appears.
 * The swipe calls onFling directly instead of dispatching touches.
 */
package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.activity.route.RouteSearchResultActivity;
import com.taldario.ddlife.activity.route.RouteSearchResultDetailAct2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bus and subway routes from the home's grid: the plans between two named stops, a plan's steps,
 * collecting it.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

	@Test
	public void routeBetweenTwoStopsShowsPlansAndSteps() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		assertEquals(RouteSearchAct.class, search.getClass());
		Screens.type(search, R.id.route_search_input1, "西单");
		Screens.type(search, R.id.route_search_input2, "国贸");
		Screens.click(search, R.id.routeSearchBtn);
		Activity result = Screens.follow(search);
		assertEquals(RouteSearchResultActivity.class, result.getClass());
		// The result text must hold both the line name and the start-->end summary.
		String plans = Screens.text(result);
		assertTrue(plans, plans.contains("地铁1号线"));
		assertTrue(plans, plans.contains("西单-->国贸"));

		// Row 0 opens the steps of the first plan in RouteSearchResultDetailAct2.
		Screens.clickItem((ListView) result.findViewById(R.id.route_search_result_list2_lv), 0);
		Activity detail = Screens.follow(result);
		assertEquals(RouteSearchResultDetailAct2.class, detail.getClass());
		String steps = Screens.text(detail);
		assertTrue(steps, steps.contains("持公交卡票价"));
		assertTrue(steps, steps.contains("乘坐"));

		// a swipe to the left shows the next plan
		long now = SystemClock.uptimeMillis();
		((RouteSearchResultDetailAct2) detail).onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		// The fling ran from x 300 to x 100 with a velocity of -1000, a swipe to the left;
		// settling lets the switch to the next plan finish before its title is read.
		Screens.settle();
		assertEquals("1路", ((TextView) detail.findViewById(R.id.route_search_detail_title)).getText().toString());
		assertTrue(Screens.text(detail), Screens.text(detail).contains("步行约282米到西单路口东站"));

		// btnsend starts an SMS Intent, which is taken from the shadow rather than opened; its
		// body must hold the steps of the plan now shown, 1路.
		Screens.click(detail, R.id.btnsend);
		Intent sms = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("乘坐1路(往国贸方向)"));

		// collected, the route shows as collected when it is opened again, and among the last searches
		Screens.click(detail, R.id.btnColl);
		// After the tap the button reads 已收藏过; the same text on a later opening shows that the
		// collection was stored.
		assertEquals("已收藏过", ((Button) detail.findViewById(R.id.btnColl)).getText().toString());
		// A second home and route screen run in the same test, so the stored history and
		// collection from the first search must still be there, with 起点: 西单 shown among the last
		// searches.
		Activity again = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		assertTrue(Screens.text(again), Screens.texts(again).contains("起点: 西单"));
		Screens.type(again, R.id.route_search_input1, "西单");
		Screens.type(again, R.id.route_search_input2, "国贸");
		Screens.click(again, R.id.routeSearchBtn);
		result = Screens.follow(again);
		// Row 1 is opened this time, the plan reached by the swipe and collected above.
		Screens.clickItem((ListView) result.findViewById(R.id.route_search_result_list2_lv), 1);
		detail = Screens.follow(result);
		assertEquals("已收藏过", ((Button) detail.findViewById(R.id.btnColl)).getText().toString());
	}

	@Test
	public void ambiguousNamesArePickedFromLists() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.type(search, R.id.route_search_input1, "天安门");
		Screens.type(search, R.id.route_search_input2, "王府井");
		Screens.click(search, R.id.routeSearchBtn);
		// the start list (天安门西, 天安门东, 天安门广场 …): the first row is the list's header
		RouteScreens.pickInDialog(2);
		// The second dialog is the end list for 王府井; the result must show the start picked from
		// row 2 of the first list, 天安门东.
		RouteScreens.pickInDialog(1);
		Activity result = Screens.follow(search);
		assertEquals(RouteSearchResultActivity.class, result.getClass());
		assertTrue(Screens.text(result), Screens.text(result).contains("天安门东-->王府井"));
	}

	@Test
	public void emptyStartIsRefused() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.type(search, R.id.route_search_input1, "");
		Screens.type(search, R.id.route_search_input2, "国贸");
		Screens.click(search, R.id.routeSearchBtn);
		// The empty start is refused with an alert dialog, not a toast; the null check turns a
		// missing dialog into a plain assertion failure instead of a NullPointerException.
		assertEquals("起点不能为空", ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity may start for the refused search.
		assertEquals(null, org.robolectric.Shadows.shadowOf(search).getNextStartedActivity());

		// a name the city does not have
		Screens.type(search, R.id.route_search_input1, "火星基地");
		// The same screen is reused with a start name the city lacks, and this refusal comes as a
		// toast.
		Screens.click(search, R.id.routeSearchBtn);
		assertEquals("未找到对应的交通路线，建议修改地址后再次查询", ShadowToast.getTextOfLatestToast());
		// Again no activity may start.
		assertEquals(null, org.robolectric.Shadows.shadowOf(search).getNextStartedActivity());
	}
}
