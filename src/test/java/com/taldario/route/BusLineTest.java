/*
 * Each test reaches the lines screen through RouteScreens with the same city, then drives it only
 * by taps and typing through Screens and checks what shows as text or toasts. Tabs and rows open
 * their screens as new activities, so each such tap is followed by Screens.follow to get the next
 * screen. Toasts are read through ShadowToast's latest text, so each toast assertion must come
 * right after the tap that shows it.
 */
package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityFour;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityOne;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityThree;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityTwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Bus and metro lines from the home's grid: the city's metro lines, a line's stations in both
 * directions, a favourite line, the search, the lines by leading digit and by pinyin initial.
 */
@RunWith(RobolectricTestRunner.class)
public class BusLineTest {

	@Test
	public void metroLineShowsItsStationsAndBecomesAFavourite() {
		// Cell 2 of the home's grid opens the lines screen; its first tab lists metro lines, and
		// 地铁1号线 must be among them.
		Activity lines = RouteScreens.fromGrid(RouteScreens.home(10), 2);
		assertEquals(NewBusLineSearchActivityOne.class, lines.getClass());
		assertTrue(Screens.text(lines), Screens.texts(lines).contains("地铁1号线"));

		// Tapping row 0 of the first list starts the detail of that line, which follow then opens.
		Screens.clickItem((ListView) lines.findViewById(R.id.busline_search_list1), 0);
		Activity detail = Screens.follow(lines);
		assertEquals(BusLineDetailActivity.class, detail.getClass());
		String shown = Screens.text(detail);
		assertTrue(shown, shown.contains("途经8站") && shown.contains("复兴门") && shown.contains("地铁1号线 (复兴门方向)"));
		assertTrue(shown, shown.contains("首末班: 05:10-23:15"));
		// The back-direction button switches the same detail screen to the other direction, so the
		// title goes from 复兴门方向 to 国贸方向 with no new activity.
		Screens.click(detail, R.id.busline_detail_butBack);
		assertTrue(Screens.text(detail), Screens.texts(detail).contains("地铁1号线 (国贸方向)"));

		// The same button toggles the favourite: this tap adds the line, and the later tap on the
		// favourites' detail removes it again, so the test ends with the line out of the
		// favourites.
		Screens.click(detail, R.id.coll_btn);
		assertEquals("已收藏。", ShadowToast.getTextOfLatestToast());
		// tab4 is tapped on the lines screen, not on the detail, since the tabs belong to the
		// lines screen.
		Screens.click(lines, R.id.tab4);
		Activity favourites = Screens.follow(lines);
		assertEquals(NewBusLineSearchActivityFour.class, favourites.getClass());
		assertTrue(Screens.text(favourites), Screens.texts(favourites).contains("地铁1号线"));
		// the favourite list's first row is its header
		Screens.clickItem((ListView) favourites.findViewById(R.id.busline_search_list1), 1);
		detail = Screens.follow(favourites);
		Screens.click(detail, R.id.coll_btn);
		assertEquals("已取消收藏。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchFindsLinesAndAnEmptyNameIsRefused() {
		Activity lines = RouteScreens.fromGrid(RouteScreens.home(10), 2);
		// The first search runs with the box still empty and must be refused with a toast.
		Screens.click(lines, R.id.but_head_search);
		assertEquals("请输入线路名", ShadowToast.getTextOfLatestToast());
		Screens.type(lines, R.id.edit_head_search, "52");
		Screens.click(lines, R.id.but_head_search);
		assertTrue(Screens.text(lines), Screens.texts(lines).contains("关于线路52相近的信息共有1条"));
		Screens.clickItem((ListView) lines.findViewById(R.id.busline_search_list2), 0);
		Activity detail = Screens.follow(lines);
		assertTrue(Screens.text(detail), Screens.texts(detail).contains("途经6站"));

		// A name with no match is answered with a toast instead of a list.
		Screens.type(lines, R.id.edit_head_search, "999");
		Screens.click(lines, R.id.but_head_search);
		assertEquals("没有查询到相关线路", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linesByLeadingDigitAndByPinyinInitial() {
		Activity lines = RouteScreens.fromGrid(RouteScreens.home(10), 2);
		Screens.click(lines, R.id.tab2);
		Activity digits = Screens.follow(lines);
		assertEquals(NewBusLineSearchActivityTwo.class, digits.getClass());
		assertTrue(Screens.text(digits), Screens.texts(digits).contains("1路"));
		// Picking catalogue row 4 refills the lines on the same screen, where 52路 must then show.
		Screens.clickItem((ListView) digits.findViewById(R.id.catalogue_list), 4);
		assertTrue(Screens.text(digits), Screens.texts(digits).contains("52路"));

		Screens.click(digits, R.id.tab3);
		Activity pinyin = Screens.follow(digits);
		assertEquals(NewBusLineSearchActivityThree.class, pinyin.getClass());
		// the first line of the first initial (D) is picked at once
		assertTrue(Screens.text(pinyin), Screens.texts(pinyin).contains("D"));
		// This summary row carries the same endpoints and first and last times that the metro
		// line's detail showed in the first test.
		assertTrue(Screens.text(pinyin), Screens.texts(pinyin).contains("复兴门—国贸 05:10-23:15"));
	}
}
