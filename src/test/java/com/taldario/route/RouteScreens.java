package com.taldario.route;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.NewMainActivity;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the route screens: a later start of the app (guide seen, a city chosen) from its
 * launcher screen to the home, and the home's grid cells.
 */
class RouteScreens {

	/** The home after a later start with the given city chosen (the location fix lies in 北京). */
	static NewMainActivity home(int city) {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		app.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", city).commit();
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		Activity home = Screens.follow(logo);
		assertEquals(NewMainActivity.class, home.getClass());
		// the location fix and the city's config arrive
		Screens.wait(Duration.ofSeconds(3));
		return (NewMainActivity) home;
	}

	/** Taps a cell of the home's grid (0 routes, 1 stations near, 2 bus lines) and opens its screen. */
	static Activity fromGrid(NewMainActivity home, int cell) {
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		Screens.clickItem(grid, cell);
		return Screens.follow(home);
	}

	/** Taps the row at position of the list in the dialog shown last. */
	static void pickInDialog(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		AdapterView<?> list = (AdapterView<?>) dialog.findViewById(R.id.dalog_list1);
		Screens.clickItem(list, position);
	}
}
