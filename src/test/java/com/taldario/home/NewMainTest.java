/*
 * Tests the new home (NewMainActivity) as LogoActivity opens it for a city stored earlier, in
 * Robolectric. Before each test the start screen is opened twice: the first start leads somewhere
 * that is followed only to get past it, then city id 21 is stored so the second start leads to the
 * new home. The tests check several parts of the home: its banner, grid and activity list, where
 * its buttons and tabs lead, a start whose location names another city, a city chosen from the
 * title, and the double back press. restart resets static state before each open, and the location
 * properties are cleared after every test.
 */
package com.taldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.android.locationa.LocationHandler;
import com.taldario.ddlife.activity.FirstChangeCityActivty;
import com.taldario.ddlife.activity.DiscntAndCouponMain;
import com.taldario.ddlife.activity.MoreActivity;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityOne;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.dateconfig.ShaixuanData;
import com.taldario.ddlife.user.UserManager;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.activity.newedition.FubaoActivity;
import com.taldario.ddlife.activity.newedition.NewNearActivity;
import com.taldario.ddlife.activity.newedition.NewPoiSearchActivity;
import com.taldario.ddlife.activity.newedition.NewWebViewActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.framework.activity.SearchUtilActivity;
import com.taldario.framework.activity.WebViewActivty;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The new home, reached from the app's start for a city chosen before: banner, grid tips,
 * activities, and where its buttons and tabs lead.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainTest {

	/**
	 * Set by start before each test to the new home that the second start leads to.
	 */
	Activity home;

	@Before
	public void start() {
		// In a fresh test app no city id is stored yet, so whatever screen the first start leads
		// to is followed only to move past it; storing id 21 afterwards makes the second start
		// lead to the new home, as the assert checks.
		Activity first = restart();
		Screens.wait(Duration.ofSeconds(1));
		Screens.follow(first);
		// Mode 0 is private mode; commit writes synchronously, so the second start already reads
		// the id.
		first.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 21).commit();
		Activity logo = restart();
		Screens.wait(Duration.ofSeconds(1));
		home = Screens.follow(logo);
		assertEquals(NewMainActivity.class, home.getClass());
	}

	/** LogoActivity in a new process: no location handler, located city or nearby categories yet */
	static Activity restart() {
		// Static fields keep their values from one test to the next in the same JVM; resetting
		// these three before each open stops an earlier test's handler, located city or categories
		// from being reused.
		LocationHandler.handler = null;
		LocationHandler.locationcityid = 0;
		ShaixuanData.neardataLifeArray = null;
		return Screens.open(LogoActivity.class, new Intent());
	}

	@After
	public void clearFix() {
		// The same keys are set by RewardListTest's static initializer and by
		// aStartWhoseFixNamesAnotherCityOpensItsPlaces; clearing them here stops one test's
		// location from reaching the next.
		System.clearProperty("ddlife.fix.lat");
		System.clearProperty("ddlife.fix.lng");
		System.clearProperty("ddlife.fix.desc");
	}

	@Test
	public void homeShowsTheCitysBannerGridTipsAndActivities() {
		// the banner: the city's ads, turned into a looping pager (a copy at each end)
		ViewPager banner = (ViewPager) home.findViewById(R.id.adv_viewpager);
		// With one copy at each end the page count is the number of ads plus 2, so more than 2
		// means at least one ad; one ad gives 3.
		assertTrue(banner.getAdapter().getCount() > 2);
		int page = banner.getCurrentItem();
		Screens.wait(Duration.ofSeconds(6));
		// Six seconds of waiting are expected to advance the pager by exactly one page from
		// wherever it started.
		assertEquals(page + 1, banner.getCurrentItem());
		// the grid's tips come from getMainPageTips for the city, each under the cell it tells of
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		assertEquals(4, grid.getAdapter().getCount());
		// two rows of cells and the divider tall
		View cell = grid.getAdapter().getView(0, null, grid).findViewById(R.id.rel);
		// The grid's height must be two cell heights plus 1 for the divider; for cells 100 high
		// the grid must be 201.
		assertEquals(2 * cell.getLayoutParams().height + 1, grid.getLayoutParams().height);
		String[] tips = { "个站点换乘查询", "走几步就到了", "条公交地铁线路", "条优惠正在进行" };
		for (int i = 0; i < tips.length; i++) {
			TextView tip = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.content_tx);
			// Only the end of each tip is fixed, because its leading count comes from the city's
			// data; the full tip text is the failure message.
			assertTrue(tip.getText().toString(), tip.getText().toString().endsWith(tips[i]));
		}
		// the activities of 上海, each opening its page
		LinearLayout active = (LinearLayout) home.findViewById(R.id.active_linear);
		assertTrue(active.getChildCount() > 0);
		String title = ((TextView) active.getChildAt(0).findViewById(R.id.title_tx)).getText().toString();
		assertTrue(Screens.text(home), title.length() > 0);
		active.getChildAt(0).performClick();
		// The first activity's click starts WebViewActivty, which is followed and checked by
		// class.
		Activity page1 = Screens.follow(home);
		assertEquals(WebViewActivty.class, page1.getClass());
		// the banner's picture opens its page too
		banner.getChildAt(0).performClick();
		// The banner's click is checked from the started Intent alone, without opening the page.
		assertEquals(WebViewActivty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonsAndTabsOpenTheirScreens() {
		Screens.click(home, R.id.yinshi_img);
		Intent near = shadowOf(home).getNextStartedActivity();
		assertEquals(NearPoiActivity.class.getName(), near.getComponent().getClassName());
		// The food button passes its category as the "keyword" extra.
		assertEquals("美食", near.getStringExtra("keyword"));
		// 上海 chosen, the fix in 北京: the located city's categories and places
		Activity places = Screens.open(NearPoiActivity.class, near);
		// Two seconds pass so the nearby places have loaded before the screen text is read.
		Screens.wait(Duration.ofSeconds(2));
		assertTrue(Screens.text(places), Screens.text(places).contains("南池子川菜馆"));

		Screens.click(home, R.id.setting);
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

		GridView grid = (GridView) home.findViewById(R.id.GridView);
		// Each class sits at the index of the grid cell expected to open it, positions 0 to 3.
		Class<?>[] cells = { RouteSearchAct.class, NearStationActivity.class, NewBusLineSearchActivityOne.class, DiscntAndCouponMain.class };
		for (int i = 0; i < cells.length; i++) {
			Screens.clickItem(grid, i);
			assertEquals(cells[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// a logged-in user's settings button opens the profile
		UserManager.getInstance(home).setUserLoginJson(
				"{\"infoMap\":{\"userinfo\":{\"userid\":\"7\",\"username\":\"xiaoming\"}},\"resultList\":[],\"resultMap\":[]}");
		// With a user stored, the same settings button leads to the profile instead of
		// MoreActivity; userQuit afterwards makes the rest of the test run logged out again.
		Screens.click(home, R.id.setting);
		assertEquals(MyInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		UserManager.getInstance(home).userQuit(home);

		// search (its text comes back with result 99 and opens ResultPoiActivity: places)
		Screens.click(home, R.id.newserch_near_but_id);
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchUtilActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is told what kind of search to run through the "stype" extra.
		assertEquals("SEARCH_POI_CODE", search.getStringExtra("stype"));

		Screens.click(home, R.id.tab5);
		Activity web = Screens.follow(home);
		assertEquals(NewWebViewActivity.class, web.getClass());
		assertTrue(Screens.text(web), Screens.texts(web).contains("活动"));
		// back on the home page, the web tab opens again
		new android.app.Instrumentation().callActivityOnResume(home);
		Screens.click(home, R.id.tab5);
		assertEquals(NewWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the lucky-bag tab is open in 上海 only
		Screens.click(home, R.id.tab4);
		assertEquals(FubaoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Screens.click(home, R.id.tab3);
		assertEquals(NewPoiSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Tab 4 is checked with id 21 and then with id 11; with 11 it shows the "not open" toast
		// and starts nothing.
		home.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 11).commit();
		Screens.click(home, R.id.tab4);
		assertEquals("本城市未开通！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		Screens.click(home, R.id.more_img);
		assertEquals(NewNearActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The more button both starts the nearby screen and finishes the home.
		assertTrue(home.isFinishing());
	}

	@Test
	public void aStartWhoseFixNamesAnotherCityOpensItsPlaces() {
		// 北京 stored as the located city by the start before; on this start the fix is in 杭州
		System.setProperty("ddlife.fix.lat", "30.2430");
		System.setProperty("ddlife.fix.lng", "120.1700");
		System.setProperty("ddlife.fix.desc", "杭州市 上城区河坊街");
		// restart runs after the new properties are set, so this start reads the 杭州 location;
		// twenty seconds then pass before the food button is pressed.
		Activity logo = restart();
		Screens.wait(Duration.ofSeconds(1));
		Activity home = Screens.follow(logo);
		Screens.wait(Duration.ofSeconds(20));
		Screens.click(home, R.id.yinshi_img);
		Activity places = Screens.follow(home);
		Screens.wait(Duration.ofSeconds(2));
		assertTrue(Screens.text(places), Screens.text(places).contains("河坊街小吃"));
	}

	@Test
	public void cityPickedFromTheTitleShowsOnTheHome() {
		Screens.click(home, R.id.txt_title);
		Intent it = shadowOf(home).getNextStartedActivity();
		// The title's Intent marks the picker as opened from the home with the string "true".
		assertEquals("true", it.getStringExtra("frommain"));
		Activity picker = Screens.open(FirstChangeCityActivty.class, it);
		// Child 1 of the city list holds the hot-city table; every cell of every row is scanned,
		// and a cell whose text is 北京 is kept.
		TableLayout hot = (TableLayout) ((android.widget.ListView) picker.findViewById(R.id.citylist_listview))
				.getChildAt(1).findViewById(R.id.citytable);
		TextView beijing = null;
		for (int r = 0; r < hot.getChildCount(); r++) {
			TableRow row = (TableRow) hot.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c) instanceof TextView && "北京".equals(((TextView) row.getChildAt(c)).getText().toString())) {
					beijing = (TextView) row.getChildAt(c);
				}
			}
		}
		assertNotNull(beijing);
		beijing.performClick();
		Screens.settle();
		assertTrue(picker.isFinishing());
		// The picker finishes with result code 1, and its result Intent is handed back to the home
		// with the same request Intent; onResume then refreshes the title to 北京.
		assertEquals(1, shadowOf(picker).getResultCode());
		shadowOf(home).receiveResult(it, 1, shadowOf(picker).getResultIntent());
		new android.app.Instrumentation().callActivityOnResume(home);
		assertEquals("北京", ((TextView) home.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		// The first back press is consumed: it shows the toast and leaves the home open; the
		// second one finishes it.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
