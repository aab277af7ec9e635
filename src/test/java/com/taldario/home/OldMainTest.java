/*
 * Tests the old home (MainActivity) as it is opened with the city name 上海 after AppStart's start,
 * in Robolectric. The main test first saves two page visits through DBService, then opens the home
 * and checks each of these: its texts and share text, the version dialog, that the saved visits
 * reached the stub server and left the table, the shortcut broadcast, a tap on a broadcast and the
 * grid's targets. The second test stops the stub server while a result comes back to the home and
 * restarts it in a finally block, so later tests still find it running.
 */
package com.taldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.DiscntAndCouponMain;
import com.taldario.ddlife.activity.MainActivity;
import com.taldario.ddlife.activity.NearFirstActivity;
import com.taldario.ddlife.activity.PoiSearchActivity;
import com.taldario.ddlife.activity.line.NewBusLineSearchActivityOne;
import com.taldario.ddlife.activity.near.NearStationActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.service.DBService;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.util.DdUtil;
import com.taldario.stubserver.Seed;
import com.taldario.stubserver.StubServer;
import com.taldario.user.Users;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The old home (MainActivity), as the city picker opens it on a first run: broadcasts, grid tips,
 * the version check, the upload of saved statistics, the desktop shortcut and where the grid leads.
 */
@RunWith(RobolectricTestRunner.class)
public class OldMainTest {

	@Test
	public void oldHomeShowsBroadcastsAndTipsChecksTheVersionAndUploadsStatistics() {
		com.taldario.android.compatible.LogoActivity logo = AppStart.shanghai();
		// two visits that could not be reported, kept for the next upload
		DBService db = DBService.getInstance(RuntimeEnvironment.getApplication());
		// The second visit is saved 1 ms later so the two rows differ; the count is checked as at
		// least 2 because the table may already hold other rows.
		long now = System.currentTimeMillis();
		db.syncUrl(logo, "page-a", now);
		db.syncUrl(logo, "page-b", now + 1);
		int saved = db.getCount("url_save");
		assertTrue(saved >= 2);

		Activity home = Screens.open(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("cityname", "上海"));
		Screens.settle();
		List<String> texts = Screens.texts(home);
		assertTrue(Screens.text(home), texts.contains("上海") && texts.contains("【美食】本帮菜品鉴会：9折优惠"));
		// The count text is built from the seeded places for city 21; 35 places would give
		// "35家商户任你搜".
		assertTrue(Screens.text(home), texts.contains(Seed.places("21").size() + "家商户任你搜"));
		// The share text is read from a static field of DdUtil, which the home sets for its city.
		assertEquals("我正在用丁丁生活查上海的吃喝玩乐，推荐给你！", DdUtil.sinaloginContent);

		// the stand-in has a newer version than 1.0
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The home's version check reports a newer version than the app's 1.0, so an update dialog
		// is the latest one; it is dismissed before the rest is checked.
		assertEquals("发现新版本 V4.2.8", shadowOf(update).getTitle().toString());
		update.dismiss();

		// the saved visits reached the server and left the table
		assertEquals(0, db.getCount("url_save"));
		List<String> urls = StubServer.start().store.statUrls;
		assertTrue(urls.toString(), String.join("\n", urls).contains("|page-a|") && String.join("\n", urls).contains("|page-b|"));

		// the desktop shortcut, made on the first run
		boolean shortcut = false;
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The flag is ORed over every broadcast sent, so any one that matches both the action
			// and the name sets it.
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())
					&& "丁丁生活".equals(b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		}
		assertTrue(shortcut);

		// a broadcast opens its page
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.flipper);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap on the first broadcast.
		flipper.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		flipper.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivty.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("/page/huodong.html?id="));

		// the grid's cells
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		// Each class sits at the index of the grid cell expected to open it, positions 0 to 5.
		Class<?>[] screens = { NearFirstActivity.class, PoiSearchActivity.class, RouteSearchAct.class,
				NewBusLineSearchActivityOne.class, NearStationActivity.class, DiscntAndCouponMain.class };
		for (int i = 0; i < screens.length; i++) {
			Screens.clickItem(grid, i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aFailedMessageCountLeavesTheHomeRunning() {
		AppStart.shanghai();
		Users.login("xiaoming", "123456");
		Activity home = Screens.open(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("cityname", "上海"));
		Screens.clickItem((GridView) home.findViewById(R.id.GridView), 0);
		Intent near = shadowOf(home).getNextStartedActivity();
		// back from it while the server is down: the message count gets no reply
		StubServer.start().stop();
		try {
			shadowOf(home).receiveResult(near, Activity.RESULT_CANCELED, null);
			Screens.settle();
		} finally {
			StubServer.start();
		}
		// The home still shows its city after the failed request.
		assertTrue(Screens.texts(home).contains("上海"));
	}
}
