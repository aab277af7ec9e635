package com.taldario.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.NearFirstActivity;
import com.taldario.ddlife.activity.newedition.NewNearActivity;
import com.taldario.framework.map.LocatableMapActivity;
import com.taldario.places.Places;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The nearby pages' map button (new home's nearby tab, the old home's nearby page) opens "my
 * location" at the fix (a class of its own: the pages wait for the located city of a fresh start).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapButtonTest {

	/** Taps the button until it opens a screen: the nearby pages take it on once the located city is known (at most 40 s). */
	static void tapOnceReady(Activity screen, int button) {
		long end = System.currentTimeMillis() + 40000;
		do {
			Screens.click(screen, button);
		} while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end);
	}

	@Test
	public void theNearbyPagesMapButtonShowsMyLocation() {
		Activity home = Places.home(10);
		Screens.click(home, R.id.tab2);
		Activity near = Screens.follow(home);
		assertEquals(NewNearActivity.class, near.getClass());
		tapOnceReady(near, R.id.near_map);
		Activity map = Screens.follow(near);
		assertEquals(LocatableMapActivity.class, map.getClass());
		Screens.wait(Duration.ofSeconds(2));
		MapCallersTest.assertAt(map, 39.9087, 116.3975);

		// the old home's nearby page
		Activity old = Screens.open(NearFirstActivity.class, new Intent(home, NearFirstActivity.class)
				.putExtra("getMainCon", "1,2,3,4,5,6").putExtra("hasCou", true));
		tapOnceReady(old, R.id.near_map);
		assertEquals(LocatableMapActivity.class, Screens.follow(old).getClass());
	}
}
