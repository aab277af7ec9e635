package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.LifePoiActivity;
import com.taldario.ddlife.activity.MoreArea;
import com.taldario.ddlife.activity.newedition.NewPoiSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search tab: a category lists the city's places, most popular first; a hot area lists the
 * places there; "更多..." lists every area, and an area there lists its places; an area without
 * such places says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CityWideTest {

	@Test
	public void searchTabListsTheCitysPlacesByCategoryAndArea() {
		Activity home = Places.home(10);
		Screens.click(home, R.id.tab3);
		Activity search = Screens.follow(home);
		assertEquals(NewPoiSearchActivity.class, search.getClass());

		// rows after the list's own header and the category header: 折扣优惠, 美食, …
		Screens.clickItem((ListView) search.findViewById(R.id.newpoisearchlist), 3);
		Activity food = Screens.follow(search);
		assertEquals(LifePoiActivity.class, food.getClass());
		String shown = Screens.text(food);
		// most popular (five stars) first, only 美食
		assertTrue(shown, shown.indexOf("京味烤鸭(前门店)") >= 0 && shown.indexOf("京味烤鸭(前门店)") < shown.indexOf("老街涮肉"));
		assertTrue(shown, !shown.contains("国贸影城"));

		TextView area = (TextView) search.findViewById(R.id.txthot2);
		assertEquals("王府井", area.getText().toString());
		Screens.click(search, R.id.txthot2);
		Activity wangfujing = Screens.follow(search);
		shown = Screens.text(wangfujing);
		assertTrue(shown, shown.contains("老街涮肉(王府井店)") && !shown.contains("京味烤鸭"));

		assertEquals(View.VISIBLE, search.findViewById(R.id.txthot8).getVisibility());
		Screens.click(search, R.id.txthot8);
		Activity more = Screens.follow(search);
		assertEquals(MoreArea.class, more.getClass());
		ListView areas = (ListView) more.findViewById(R.id.newmorelist);
		assertEquals("西单", areas.getAdapter().getItem(3));
		Screens.clickItem(areas, 3);
		assertTrue(Screens.text(Screens.follow(more)).contains("蜀香川菜馆"));

		assertEquals("三里屯", areas.getAdapter().getItem(7));
		Screens.clickItem(areas, 7);
		Activity none = Screens.follow(more);
		assertEquals(View.VISIBLE, none.findViewById(R.id.tip_nodata1).getVisibility());
	}
}
