package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.Preferences;
import com.taldario.ddlife.activity.LifePoiActivity;
import com.taldario.ddlife.activity.NearPoiActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Gas stations, in 上海 where the app offers them: the nearby tab's gas row lists the stations
 * near the fix (人民广场), narrowed by the gas filter; the search tab's gas category lists the city's
 * stations; near a route's end the gas category lists the stations around the end.
 */
@RunWith(RobolectricTestRunner.class)
public class GasTest {

	@BeforeClass
	public static void fixInShanghai() {
		System.setProperty("ddlife.fix.lat", "31.2304");
		System.setProperty("ddlife.fix.lng", "121.4737");
		System.setProperty("ddlife.fix.desc", "上海市 黄浦区人民大道");
		System.setProperty("ddlife.fix.citycode", "021");
	}

	@Test
	public void gasStationsNearTheFixInTheCityAndNearARoutesEnd() {
		Activity home = Places.home(21);
		Screens.click(home, R.id.tab2);
		Activity near = Screens.follow(home);
		ListView rows = (ListView) near.findViewById(R.id.listNearFirst);
		Places.filled(rows);
		int gas = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			if (row != null && String.valueOf(row).contains("title=加油站")) {
				gas = i;
			}
		}
		Screens.clickItem(rows, gas);
		Activity stations = Screens.follow(near);
		assertEquals(NearPoiActivity.class, stations.getClass());
		Screens.wait(Duration.ofSeconds(2));
		String shown = Screens.text(stations);
		// within 1000 m of 人民广场: one station; the sort spinner becomes the gas filter
		assertTrue(shown, shown.contains("人民广场加油站") && shown.contains("筛选"));
		assertFalse(shown, shown.contains("南京西路加油站"));

		// filter by brand 中石油: the station near the fix is 中石化's, so none is left
		Screens.click(stations, R.id.newspinnertext3);
		AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout menu = (LinearLayout) filter.findViewById(R.id.main);
		menu.getChildAt(0).performClick(); // 品牌
		menu.getChildAt(2).performClick(); // 中石油
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		ListView filtered = (ListView) stations.findViewById(R.id.nearListView);
		assertFalse(Places.rows(filtered), Places.rows(filtered).contains("加油站"));
		assertEquals(View.VISIBLE, stations.findViewById(R.id.tip_nodata1).getVisibility());

		Screens.click(home, R.id.tab3);
		Activity search = Screens.follow(home);
		ListView categories = (ListView) search.findViewById(R.id.newpoisearchlist);
		int row = -1;
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			Object item = categories.getAdapter().getItem(i);
			if (item != null && String.valueOf(item).contains("title=加油站")) {
				row = i;
			}
		}
		Screens.clickItem(categories, row);
		Activity city = Screens.follow(search);
		assertEquals(LifePoiActivity.class, city.getClass());
		ListView list = (ListView) city.findViewById(R.id.lifeListView);
		assertTrue(Places.rows(list), Places.rows(list).contains("人民广场加油站") && Places.rows(list).contains("南京西路加油站"));

		// near a route's end, as the route's detail opens it (gpx the end's longitude)
		Preferences.MYCITYID = "21"; // the route search keeps its city here
		Activity end = Screens.open(NearPoiActivity.class, new Intent(RuntimeEnvironment.getApplication(), NearPoiActivity.class)
				.putExtra("gpx", "121.4600").putExtra("gpy", "31.2290").putExtra("isFinal", true));
		Screens.click(end, R.id.newspinnertext2);
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		gas = -1;
		for (int i = 0; i < types.getListView().getCount(); i++) {
			if ("加油站".equals(String.valueOf(types.getListView().getItemAtPosition(i)))) {
				gas = i;
			}
		}
		shadowOf(types).clickOnItem(gas);
		Screens.settle();
		// within 500 m of the end (南京西路), not of the fix (人民广场)
		shown = Places.rows((ListView) end.findViewById(R.id.nearListView));
		assertTrue(shown, shown.contains("南京西路加油站") && !shown.contains("人民广场加油站"));
	}
}
