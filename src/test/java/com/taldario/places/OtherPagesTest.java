package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.LifePoiActivity;
import com.taldario.ddlife.activity.NearFirstActivity;
import com.taldario.ddlife.activity.NearPoiActivity;
import com.taldario.ddlife.activity.PoiSearchActivity;
import com.taldario.ddlife.activity.SearchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The old home's nearby and search pages (a category's places, re-sorted by offers), and the words
 * searched so far (a page nothing starts).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	@Test
	public void oldNearbyAndSearchPagesListPlaces() {
		Places.home(10);
		// as the old home opens them
		Activity near = Screens.open(NearFirstActivity.class, intent(NearFirstActivity.class)
				.putExtra("getMainCon", "1,2,3,4,5,6").putExtra("hasCou", true));
		Places.filled((ListView) near.findViewById(R.id.listNearFirst));
		assertTrue(Screens.text(near), Screens.texts(near).contains("休闲娱乐"));
		Screens.clickItem((ListView) near.findViewById(R.id.listNearFirst), 2); // 休闲娱乐
		Activity places = Screens.follow(near);
		assertEquals(NearPoiActivity.class, places.getClass());
		Screens.wait(Duration.ofSeconds(2));
		// within 1000 m of 天安门 there is no such place
		assertEquals(View.VISIBLE, places.findViewById(R.id.tip_nodata1).getVisibility());

		Activity search = Screens.open(PoiSearchActivity.class, intent(PoiSearchActivity.class));
		assertEquals(View.VISIBLE, search.findViewById(R.id.txthot8).getVisibility());
		Screens.clickItem((ListView) search.findViewById(R.id.newpoisearchlist), 4); // 休闲娱乐
		Activity leisure = Screens.follow(search);
		assertEquals(LifePoiActivity.class, leisure.getClass());
		ListView rows = (ListView) leisure.findViewById(R.id.lifeListView);
		assertTrue(Places.rows(rows), Places.rows(rows).indexOf("三里屯咖啡馆") < Places.rows(rows).indexOf("国贸影城"));
		// sorted by offers: 国贸影城 has a coupon
		Screens.click(leisure, R.id.newrightspinner);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.settle();
		assertTrue(Places.rows(rows), Places.rows(rows).indexOf("国贸影城") >= 0
				&& Places.rows(rows).indexOf("国贸影城") < Places.rows(rows).indexOf("三里屯咖啡馆"));

		// the words searched so far and how often (nearby once, city-wide twice)
		Activity words = Screens.open(SearchActivity.class, intent(SearchActivity.class));
		assertTrue(Screens.text(words), Screens.texts(words).contains("休闲娱乐") && Screens.texts(words).contains("3"));
	}
}
