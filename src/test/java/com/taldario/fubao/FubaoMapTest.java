/*
 * Exercises the lucky-bag map against the app's stamina service: most tests boot the device so the
 * service is started and answers binds, open the map from the home's tab 4 or directly, wait for
 * its markers, then tap them through Fubao's helpers and read dialogs, toasts and the stamina
 * label. Stamina shows as "now/max" text in aspirine_percent_tx, and claimsThatAreRefused sets it
 * by writing aspirine_now into the taldario_life preferences. bag, stamina and claim are also used
 * by FubaoCardsTest, so changing them affects both classes.
 */
package com.taldario.fubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.FubaoActivity;
import com.taldario.ddlife.activity.newedition.MyPackActivity;
import com.taldario.ddlife.activity.newedition.business.FukaObserver;
import com.taldario.ddlife.activity.newedition.service.AspirineService;
import com.taldario.ddlife.activity.newedition.service.AspirineSrvInvokeMgr;
import com.taldario.ddlife.activity.newedition.service.IAidlAspirineService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lucky-bag map (tab 4 of the new home in 上海, the fix at 人民广场): the bags near the fix, a
 * claim through the bag's dialog that costs stamina and lands in my cards, stamina coming back
 * with time, chests, what the claim refuses, and the stamina service that boot starts and the map
 * binds.
 */
@RunWith(RobolectricTestRunner.class)
public class FubaoMapTest {

	static {
		System.setProperty("ddlife.fix.lat", "31.2330");
		System.setProperty("ddlife.fix.lng", "121.4752");
		System.setProperty("ddlife.fix.desc", "上海市 黄浦区人民大道");
		// The city code is set here only; FubaoCardsTest sets the other three properties alone.
		System.setProperty("ddlife.fix.citycode", "021");
	}

	/** The map opened from the home's tab 4, once the fix has come. */
	static FubaoActivity openFromTab() {
		// launchIn stores 21 as currentcityid and restarts the app, so the home opens in that
		// city, the one whose tab 4 opens the map.
		Activity home = Fubao.launchIn(21);
		home.findViewById(R.id.tab4).performClick();
		Activity map = Screens.follow(home);
		Screens.wait(Duration.ofSeconds(2));
		return (FubaoActivity) map;
	}

	static Marker bag(FubaoActivity map, String id) {
		for (Marker m : Fubao.markers((MapView) map.findViewById(R.id.map))) {
			// Only markers carrying a FukaPoint are bags or chests (x2101 is found here too); any
			// other marker is skipped, and an unknown id gives null, which tests use to assert a
			// bag is absent.
			if (m.getObject() instanceof FukaObserver.FukaPoint && ((FukaObserver.FukaPoint) m.getObject()).id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	static String stamina(Activity map) {
		// The label reads like "9/10": current points over the maximum of 10.
		return ((TextView) map.findViewById(R.id.aspirine_percent_tx)).getText().toString();
	}

	/** Taps the bag and claims it in its dialog. */
	static void claim(FubaoActivity map, Marker bag) {
		Fubao.tap((MapView) map.findViewById(R.id.map), bag);
		// confirm_rela is the claim button in the dialog the tap opens; the tap must come first or
		// there is no such dialog.
		Fubao.clickInDialog(R.id.confirm_rela);
	}

	@Test
	public void tab4ShowsTheBagsNearTheFixAndAClaimedCardLandsInMyCards() {
		Fubao.boot();
		Fubao.login("u601", "福包一号");
		FubaoActivity map = openFromTab();
		assertTrue(Screens.text(map), Screens.text(map).contains("今天共有7张福卡、2只宝箱等你来领"));
		assertEquals("10/10", stamina(map));
		// 人民广场 and the places within 5 km of it, not 北京's
		assertTrue(bag(map, "f2101") != null && bag(map, "f2102") != null && bag(map, "x2101") != null);
		assertNull(bag(map, "f1001"));

		Marker square = bag(map, "f2101");
		Fubao.tap((MapView) map.findViewById(R.id.map), square);
		assertTrue(Fubao.dialogTexts().contains("您发现了一张福卡，要领取吗？"));
		Fubao.clickInDialog(R.id.confirm_rela);
		assertTrue(Fubao.dialogTexts().toString(), Fubao.dialogTexts().contains("福卡:人民广场福卡"));
		assertTrue(Fubao.dialogTexts().contains("No.f2101"));
		// A claimed bag's marker is hidden rather than removed, so bag still finds it.
		assertFalse(Fubao.visible(square));

		Fubao.clickInDialog(R.id.look_btn);
		// One claim costs one point: 10/10 becomes 9/10.
		assertEquals("9/10", stamina(map));
		Activity pack = Screens.follow(map);
		assertTrue(pack instanceof MyPackActivity);
		assertTrue(Screens.text(pack), Screens.texts(pack).contains("人民广场福卡"));

		// a point comes back every 10 minutes
		Screens.wait(Duration.ofMinutes(10));
		assertEquals("10/10", stamina(map));
	}

	@Test
	public void chestsGivePointsThenStamina() {
		Fubao.boot();
		Fubao.login("u602", "福包二号");
		FubaoActivity map = openFromTab();
		Marker chest = bag(map, "x2101");
		Fubao.tap((MapView) map.findViewById(R.id.map), chest);
		assertTrue(Fubao.dialogTexts().contains("您发现了一只宝箱，要领取吗？"));
		Fubao.clickInDialog(R.id.confirm_rela);
		// A chest's first claim gives 10 points and costs one stamina point, 10/10 to 9/10.
		assertTrue(Fubao.dialogTexts().toString(), Fubao.dialogTexts().contains("积分:10分"));
		Fubao.clickInDialog(R.id.ok_btn);
		assertEquals("9/10", stamina(map));

		claim(map, chest);
		// Claiming the same chest again gives stamina instead: 9 + 2 = 11, shown as 10/10 because
		// the value is capped at 10.
		assertTrue(Fubao.dialogTexts().toString(), Fubao.dialogTexts().contains("体力值:+2"));
		Fubao.clickInDialog(R.id.ok_btn);
		assertEquals("10/10", stamina(map));
	}

	@Test
	public void claimsThatAreRefused() {
		Fubao.boot();
		Fubao.launch();
		FubaoActivity map = Screens.open(FubaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FubaoActivity.class));
		Screens.wait(Duration.ofSeconds(2));
		Marker square = bag(map, "f2101");

		// not logged in: asked to log in first
		Fubao.logout();
		Fubao.tap((MapView) map.findViewById(R.id.map), square);
		assertTrue(Fubao.dialogTexts().toString(), Fubao.dialogTexts().contains("您还未登录，是否登录？"));

		// a bag is claimed once
		Fubao.login("u603", "福包三号");
		claim(map, square);
		claim(map, square);
		assertEquals("您已经领过这张福卡了", ShadowToast.getTextOfLatestToast());
		// The refused second claim costs nothing: stamina stays at 9/10 from the first.
		assertEquals("9/10", stamina(map));

		// no stamina left: no claim is sent
		map.getSharedPreferences("taldario_life", 0).edit().putInt("aspirine_now", 0).commit();
		claim(map, bag(map, "f2102"));
		assertEquals("歇会儿吧，您没有体力了，请等10分钟后再试。", ShadowToast.getTextOfLatestToast());
		assertEquals("0/10", stamina(map));
		// With 3 points the same bag's claim goes through, showing the refusal came only from the
		// stamina check.
		map.getSharedPreferences("taldario_life", 0).edit().putInt("aspirine_now", 3).commit();
		claim(map, bag(map, "f2102"));
		assertTrue(Fubao.dialogTexts().toString(), Fubao.dialogTexts().contains("福卡:本帮菜福卡"));
	}

	@Test
	public void theStaminaServiceRunsOnceAndKeepsWithin0To10() throws Exception {
		Fubao.boot();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// boot already ran the service and listed it as running, so AspirineService.start must
		// start nothing new and the count stays the same.
		int started = shadowOf(app).getAllStartedServices().size();
		AspirineService.start(app);
		assertEquals(started, shadowOf(app).getAllStartedServices().size());

		final IAidlAspirineService[] bound = new IAidlAspirineService[1];
		// connect binds by the service's action; runStarted registered the binder for that action,
		// so onConnected fires once settle runs the main looper.
		new AspirineSrvInvokeMgr().connect(app, new AspirineSrvInvokeMgr.OnConnectedListener() {
			public void onConnected(IAidlAspirineService service) {
				bound[0] = service;
			}
		});
		Screens.settle();
		// getAspirine adds its argument to the stored points and returns the result: 10 - 3 = 7.
		assertEquals(7, bound[0].getAspirine(-3));
		Screens.wait(Duration.ofMinutes(10));
		// Ten minutes later one point has come back: 7 + 1 + 0 = 8.
		assertEquals(8, bound[0].getAspirine(0));
		// 8 + 5 = 13 is capped at 10.
		assertEquals(10, bound[0].getAspirine(5));
		// 10 - 20 = -10 is floored at 0.
		assertEquals(0, bound[0].getAspirine(-20));
	}

	@Test
	public void tab4IsOnlyOpenInItsCity() {
		Activity home = Fubao.launchIn(10);
		home.findViewById(R.id.tab4).performClick();
		Screens.settle();
		assertEquals("本城市未开通！", ShadowToast.getTextOfLatestToast());
		// In city 10 tab 4 only shows the toast; no activity is started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
