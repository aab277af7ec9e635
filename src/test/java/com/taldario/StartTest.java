package com.taldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldario.android.compatible.LogoActivity;
import com.taldario.ddlife.activity.GuideActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.stubserver.StubServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Later starts, from the app's launcher screen: the new home opens, also when the config cannot
 * be fetched. Prints each screen it reaches; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Activity launch() {
		Activity logo = Screens.print(Screens.open(LogoActivity.class, new Intent()));
		Screens.wait(Duration.ofSeconds(1));
		return Screens.follow(logo);
	}

	@Test
	public void laterStartOpensTheNewHomeWithTheChosenCity() {
		Activity first = launch();
		first.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 21).commit();
		Activity home = launch();
		assertEquals(NewMainActivity.class, home.getClass());
		assertTrue(Screens.text(home), Screens.texts(home).contains("上海"));
	}

	@Test
	public void startGoesOnWhenTheConfigCannotBeFetched() {
		StubServer.start().stop();
		try {
			assertTrue(launch() instanceof GuideActivity);
		} finally {
			StubServer.start();
		}
	}
}
