package com.taldario.places;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.framework.activity.SearchUtilActivity;

import java.time.Duration;

/**
 * Test helper for the places screens: starts the app from its launcher for a later run in a
 * chosen city (the first run only records the city), and hands a search result back to a screen.
 */
public class Places {

	/** Starts from LogoActivity twice, the second time with the given city chosen, and returns the home. */
	public static Activity home(int cityId) {
		Activity first = launch();
		first.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", cityId).commit();
		return launch();
	}

	private static Activity launch() {
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		return Screens.follow(logo);
	}

	/** Opens the search screen the given one asked for, types words, taps search and gives its result back. */
	public static void search(Activity from, String words) {
		Intent asked = shadowOf(from).getNextStartedActivity();
		Activity search = Screens.print(Screens.open(SearchUtilActivity.class, asked));
		Screens.type(search, com.taldario.android.compatible.R.id.edit_head_search, words);
		Screens.click(search, com.taldario.android.compatible.R.id.but_head_search);
		shadowOf(from).receiveResult(asked, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		Screens.settle();
	}

	/** The row texts the list now shows (header and footer rows left out). */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				sb.append(String.valueOf(list.getAdapter().getItem(i))).append('\n');
			}
		}
		return sb.toString();
	}
}
