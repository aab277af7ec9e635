package com.taldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.FirstChangeCityActivty;
import com.taldario.ddlife.activity.GuideActivity;
import com.taldario.ddlife.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's first start, from its launcher screen: the guide, the city picker with the located
 * city on top, then the old home for the picked city. Prints each screen it reaches; the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartGoesThroughTheGuideAndCityPickerToTheHome() {
		Activity guide = StartTest.launch();
		assertTrue(guide instanceof GuideActivity);
		for (int page = 1; page < 4; page++) {
			long now = SystemClock.uptimeMillis();
			((GuideActivity) guide).onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0),
					MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
			guide = Screens.follow(guide);
		}
		guide.findViewById(R.id.button_yd).performClick();
		Activity picker = Screens.follow(guide);
		assertTrue(picker instanceof FirstChangeCityActivty);
		// the located city (the fix lies in 北京) tops the list once the next fix comes
		Screens.wait(Duration.ofSeconds(20));
		assertEquals("北京", ((TextView) picker.findViewById(R.id.nowcity)).getText().toString());
		assertTrue(Screens.text(picker), Screens.texts(picker).contains("上海"));

		// pick 上海 among the hot cities
		ListView cities = (ListView) picker.findViewById(R.id.citylist_listview);
		TableLayout hot = (TableLayout) cities.getChildAt(1).findViewById(R.id.citytable);
		for (int r = 0; r < hot.getChildCount(); r++) {
			TableRow row = (TableRow) hot.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c) instanceof TextView
						&& "上海".equals(((TextView) row.getChildAt(c)).getText().toString())) {
					row.getChildAt(c).performClick();
				}
			}
		}
		Screens.settle();
		Activity home = Screens.follow(picker);
		assertTrue(home instanceof MainActivity);
		assertTrue(Screens.text(home), Screens.texts(home).contains("上海"));
	}
}
