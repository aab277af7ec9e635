package com.taldario.coupon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.GridView;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.android.compatible.R;
import com.taldario.framework.util.DdUtil;

import java.time.Duration;

/**
 * Coupon tests' helpers: the later start's new home for Beijing, and the screen a tab host runs in
 * its current tab (under Robolectric the tab keeps the Intent it was given; this opens it).
 */
class Coupons {

	/** The new home for 北京, as a later start opens it. */
	static Activity home() {
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		Activity first = Screens.follow(logo);
		first.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 10).commit();
		logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		Activity home = Screens.follow(logo);
		// the located city (the brand lists and near coupons ask for it)
		long end = System.currentTimeMillis() + 20000;
		while ("-1".equals(DdUtil.getLocationCityId(home)) && System.currentTimeMillis() < end) {
			Screens.wait(Duration.ofSeconds(1));
		}
		return home;
	}

	/** 优惠折扣 on the new home's grid. */
	static TabActivity couponMain() {
		Activity home = home();
		Screens.clickItem((GridView) home.findViewById(R.id.GridView), 3);
		return (TabActivity) Screens.follow(home);
	}

	/** Opens the screen of the tab host's current tab with the Intent the tab was given. */
	static Activity currentTab(TabActivity host) {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity tab = Screens.open(type, intent);
			Screens.wait(Duration.ofSeconds(2));
			return Screens.print(tab);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the screen of the given class among those the activity started. */
	static Activity follow(Activity from, Class<? extends Activity> type) {
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent().getClassName().equals(type.getName())) {
				return Screens.print(Screens.open(type, next));
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " opened no " + type.getSimpleName());
	}

	/** Lets the screen settle until it shows the text (its requests queue behind picture downloads), at most 15 s. */
	static java.util.List<String> shows(Activity activity, String text) {
		long end = System.currentTimeMillis() + 15000;
		while (!Screens.texts(activity).contains(text) && System.currentTimeMillis() < end) {
			Screens.settle();
		}
		return Screens.texts(activity);
	}

	/** Searches from a list's title bar as the search screen answers: result 99 with the text in "stext". */
	static void search(Activity list, String text) {
		Screens.click(list, R.id.usu_search);
		Intent asked = shadowOf(list).getNextStartedActivity();
		shadowOf(list).receiveResult(asked, 99, new Intent().putExtra("stext", text));
		Screens.settle();
	}
}
