package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The nearby tab: once the fix (天安门) comes, its categories; a category lists the places near
 * the fix, nearest first, with or without pictures, over a chosen distance, of a chosen type and kind; a search from there
 * opens one result screen and is kept in the history; an empty search opens nothing, and a search
 * that matches no place lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@Test
	public void nearbyTabListsPlacesNearTheFixAndSearchesThem() {
		Activity home = Places.home(10);
		Screens.click(home, R.id.tab2);
		Activity near = Screens.follow(home);
		assertEquals(NewNearActivity.class, near.getClass());
		Places.filled((ListView) near.findViewById(R.id.listNearFirst));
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

		// the first list asks whether to show pictures: hide them
		Dialog tip = ShadowDialog.getLatestDialog();
		tip.findViewById(R.id.butCanel).performClick();
		Screens.settle();
		assertEquals("0", places.getSharedPreferences("taldario_life", 0).getString("isshowadpic", ""));
		ListView list = (ListView) places.findViewById(R.id.nearListView);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.image1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image3).getVisibility());

		// 2000 m around the fix
		Screens.click(places, R.id.newspinnertext1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Screens.settle();
		assertTrue(Places.rows(list), Places.rows(list).contains("老街涮肉(王府井店)"));

		// type 酒店, then its kind 星级酒店: the hotels of that kind within 2000 m
		Screens.click(places, R.id.newspinnertext2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Screens.settle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.settle();
		assertTrue(Places.rows(list), Places.rows(list).contains("长安大饭店") && !Places.rows(list).contains("东单快捷酒店")
				&& !Places.rows(list).contains("老街涮肉"));

		Screens.click(places, R.id.usu_search);
		Places.search(places, "烤鸭");
		Activity result = Screens.follow(places);
		assertEquals(ResultPoiActivity.class, result.getClass());
		assertNull("one search opens one result screen", shadowOf(places).getNextStartedActivity());
		Screens.wait(Duration.ofSeconds(2));
		assertTrue(Screens.text(result), Screens.text(Screens.print(result)).contains("京味烤鸭"));

		// nothing typed: no search; the search screen shows the earlier words
		Screens.click(places, R.id.usu_search);
		Activity history = Places.search(places, "");
		assertNull(shadowOf(places).getNextStartedActivity());
		assertTrue(Screens.text(history), Screens.texts(history).contains("烤鸭"));

		// no place matches: nothing is listed (the reply's point goes to the map: MapCallersTest)
		Screens.click(places, R.id.usu_search);
		Places.search(places, "五道口");
		Activity none = Screens.follow(places);
		assertEquals(0, ((ListView) none.findViewById(R.id.lifeListView)).getAdapter().getCount()
				- ((ListView) none.findViewById(R.id.lifeListView)).getHeaderViewsCount()
				- ((ListView) none.findViewById(R.id.lifeListView)).getFooterViewsCount());
		assertTrue(Screens.text(none), Screens.texts(none).contains("对不起,暂无数据"));
	}
}
