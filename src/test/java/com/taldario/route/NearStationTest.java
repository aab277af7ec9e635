package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.near.NearStationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stations near the location fix (天安门), from the home's grid: metro stations first, then bus
 * stations, each with its distance and the lines through it; 返回 under a finger closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NearStationTest {

	@Test
	public void stationsNearTheFixShowMetroFirst() {
		Activity near = RouteScreens.fromGrid(RouteScreens.home(10), 1);
		assertEquals(NearStationActivity.class, near.getClass());
		List<String> shown = Screens.texts(near);
		assertTrue(shown.toString(), shown.contains("附近地铁站") && shown.contains("339m"));
		assertTrue(shown.toString(), shown.contains("天安门东") && shown.contains("地铁1号线, 1路, 52路"));
		// further down, after the metro stations, the bus stations
		ListView list = (ListView) near.findViewById(R.id.near_station_list);
		List<String> sections = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.singlebusline_rl1).getVisibility() == View.VISIBLE) {
				sections.add(((TextView) row.findViewById(R.id.text6)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("附近地铁站", "附近公交站"), sections);
		// a finger on the title bar's 返回 closes the screen as the back key does
		View back = near.findViewById(R.id.usu_back);
		long now = SystemClock.uptimeMillis();
		back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(near.isFinishing());
	}
}
