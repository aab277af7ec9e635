/*
 * Tests the reward-task list reached from the lucky-bag map's reward button, in Robolectric. The
 * first test logs in, opens the map and claims one bag, then opens the list and checks four
 * things: the row texts, which rows have a clickable claim button, the toasts that claims give,
 * and that claimed rows stay unclickable when the list is opened again. The second test logs out
 * and checks that the same button opens only a dialog. The static block sets the location system
 * properties before any test runs, and the three static helpers open the map and reach a row's
 * claim button.
 */
package com.taldario.fubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.FubaoActivity;
import com.taldario.ddlife.activity.newedition.RewardListActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tasks of the map's city and claiming their awards, as far as the cards claimed today go.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardListTest {

	static {
		// These properties are set in a static initializer so they are in place before this
		// class's first test opens a screen; nothing in this class clears them.
		System.setProperty("ddlife.fix.lat", "31.2330");
		System.setProperty("ddlife.fix.lng", "121.4752");
		System.setProperty("ddlife.fix.desc", "上海市 黄浦区人民大道");
	}

	static FubaoActivity openMap() {
		// Fubao's boot and launch run before the map opens, and two seconds of Screens time pass
		// before the map is handed back, so callers read a map that has had time to load.
		Fubao.boot();
		Fubao.launch();
		FubaoActivity map = Screens.open(FubaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FubaoActivity.class));
		Screens.wait(Duration.ofSeconds(2));
		return map;
	}

	/** The tasks row by row, with the claim button's state. */
	static void claimAt(Activity tasks, int row) {
		// The row view is built by the adapter with no recycled view, so it is not a child of the
		// list; clicking its status button runs the adapter's click handling, and settle lets what
		// the click started finish before the caller checks a toast.
		ListView list = (ListView) tasks.findViewById(R.id.card_grid);
		list.getAdapter().getView(row, null, list).findViewById(R.id.status_imgbtn).performClick();
		Screens.settle();
	}

	static boolean claimable(Activity tasks, int row) {
		ListView list = (ListView) tasks.findViewById(R.id.card_grid);
		// Builds the row the same way as claimAt and reports whether its status button is
		// clickable, which the tests take to mean the row's award can be claimed.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.status_imgbtn).isClickable();
	}

	@Test
	public void theCitysTasksAndTheAwardsOfThoseDone() {
		// A login is needed first: tasksNeedALogin shows that without one the reward button opens
		// no list.
		Fubao.login("u621", "任务一号");
		FubaoActivity map = openMap();
		// Claiming bag f2101 gives one card today, which the "1/3" progress asserted below
		// reflects; the dialog the claim shows is closed so the reward button can be reached.
		FubaoMapTest.claim(map, FubaoMapTest.bag(map, "f2101"));
		Fubao.clickInDialog(R.id.close_btn);
		Screens.click(map, R.id.reward_imbt);
		Activity tasks = Screens.follow(map);
		assertTrue(tasks instanceof RewardListActivity);
		// The whole screen text is the failure message, so a missing row text can be seen.
		assertTrue(Screens.text(tasks), Screens.texts(tasks).containsAll(Arrays.asList(
				"每日登录", "已完成", "每天领取3张福卡", "1/3", "集齐2张美食卡", "0/2", "外滩寻宝：领1张景点卡")));
		// Row 0, the completed daily login, can be claimed; row 1, at 1 of 3 cards, cannot.
		assertTrue(claimable(tasks, 0));
		assertFalse(claimable(tasks, 1));

		claimAt(tasks, 0);
		assertEquals("领取成功，送10积分", ShadowToast.getTextOfLatestToast());
		claimAt(tasks, 3);
		assertEquals("领取成功，送外滩纪念章", ShadowToast.getTextOfLatestToast());

		// an unfinished task's row asks for nothing
		Screens.clickItem((ListView) tasks.findViewById(R.id.card_grid), 2);
		// Clicking row 2 as a list item leaves the latest toast unchanged from row 3's claim, so
		// no claim was made for it.
		assertEquals("领取成功，送外滩纪念章", ShadowToast.getTextOfLatestToast());

		// opened again: the awards taken today are shown as taken
		Screens.click(map, R.id.reward_imbt);
		// The list is opened again from the same map; rows 0 and 3, claimed above, now have
		// unclickable buttons.
		Activity again = Screens.follow(map);
		assertFalse(claimable(again, 0));
		assertFalse(claimable(again, 3));
	}

	@Test
	public void tasksNeedALogin() {
		Fubao.logout();
		FubaoActivity map = openMap();
		Screens.click(map, R.id.reward_imbt);
		// No screen is started and a dialog is showing instead.
		assertNull(shadowOf(map).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
