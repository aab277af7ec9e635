package com.taldario.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the app from its launcher screen (which registers the app's screens and
 * loads the city config) with 上海 chosen, so that screens opened next run as inside the app.
 */
class AppStart {

	static LogoActivity shanghai() {
		RuntimeEnvironment.getApplication().getSharedPreferences("taldario_life", 0).edit()
				.putInt("currentcityid", 21).putString("currentcityname", "上海").commit();
		LogoActivity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		while (shadowOf(logo).getNextStartedActivity() != null) {
			// the screen the start opens is not followed here
		}
		return logo;
	}
}
