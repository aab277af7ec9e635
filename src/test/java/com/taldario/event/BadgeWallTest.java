/*
 * Tests the badge wall after Places.home(10) and Users.login. The wall lists badge kinds with
 * got/all counts. A kind row opens MyBadgeListActivity, whose adapter rows hold two badges each:
 * rl1 for the held one and rl2 for the locked one. The locked badge opens its lock page. The held
 * badge opens its use page, where confirming starts a detail screen for result. That detail's
 * result code and Intent are handed back to the use page with receiveResult, which must then show
 * the badge as used. An Intent carrying userid and badgeid alone opens the same badge's page, as a
 * system message would.
 */
package com.taldario.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.MyBadgeActivity;
import com.taldario.ddlife.activity.MyBadgeListActivity;
import com.taldario.ddlife.activity.MyBadgeLockActivty;
import com.taldario.ddlife.activity.MyBadgeUseActivty;
import com.taldario.ddlife.activity.MyBadgeUseDetailActivty;
import com.taldario.framework.util.DdUtil;
import com.taldario.places.Places;
import com.taldario.user.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older badge wall, opened from its Intent: badges by kind (got/all), a kind's badges (held or
 * locked), a locked badge's page, and using a held one; a system message opens a badge's page by
 * its id.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeWallTest {

	@Test
	public void badgeWallKindsLockedBadgesAndUsingOne() {
		Places.home(10);
		Users.login("xiaoming", "123456");
		MyBadgeActivity wall = Screens.print(Screens.open(MyBadgeActivity.class, new Intent()));
		ListView kinds = (ListView) wall.findViewById(R.id.mybadge_lv);
		// "2/5" is the wall's overall held/total count, and "1/3" is the 美食徽章 kind's.
		assertTrue(Screens.text(wall), Screens.texts(wall).contains("2/5"));
		assertTrue(Screens.text(wall), Screens.texts(wall).contains("美食徽章"));
		assertTrue(Screens.text(wall), Screens.texts(wall).contains("1/3"));

		// a kind: its badges, held or locked
		Screens.clickItem(kinds, 2);
		MyBadgeListActivity list = (MyBadgeListActivity) Screens.follow(wall);
		assertEquals("美食徽章", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
		// The first row is built from the adapter with no parent. Its two badges are read from
		// name1 and name2.
		View row = list.adapter.getView(0, null, null);
		assertEquals("火锅达人", ((TextView) row.findViewById(R.id.name1)).getText().toString());
		assertEquals("吃货", ((TextView) row.findViewById(R.id.name2)).getText().toString());
		// rl2 is the row's second badge, 吃货, which is locked and opens the lock page.
		row.findViewById(R.id.rl2).performClick();
		Activity lock = Screens.follow(list);
		assertEquals(MyBadgeLockActivty.class, lock.getClass());
		assertTrue(Screens.text(lock), Screens.texts(lock).contains("发布3条美食话题获得。"));

		// a held one: use it once
		row.findViewById(R.id.rl1).performClick();
		MyBadgeUseActivty use = (MyBadgeUseActivty) Screens.follow(list);
		assertTrue(Screens.text(use), Screens.texts(use).contains("点击徽章使用  还有3次"));
		Screens.click(use, R.id.mybadge_use_ico);
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		// Peeking keeps the Intent queued for follow and keeps it in hand to route the detail's
		// result back below.
		Intent asked = shadowOf(use).peekNextStartedActivityForResult().intent;
		MyBadgeUseDetailActivty detail = (MyBadgeUseDetailActivty) Screens.follow(use);
		// The detail shows the badge's serial number.
		assertEquals("B10110001001", ((TextView) detail.findViewById(R.id.mybadge_use_detail_tv4)).getText().toString());
		Screens.click(detail, R.id.mybadge_use_detail_but);
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		// Handing back the detail's result code and Intent is what moves the use page to
		// "此徽章已被使用".
		shadowOf(use).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(Screens.text(use), Screens.texts(use).contains("此徽章已被使用"));

		// a system message about the badge opens its page by id: one use fewer
		Intent message = new Intent(wall, MyBadgeUseActivty.class);
		message.putExtra("userid", DdUtil.getUserId(wall));
		message.putExtra("badgeid", "b101");
		// After one use, the page opened by id shows 2 uses left instead of 3.
		Activity again = Screens.open(MyBadgeUseActivty.class, message);
		assertTrue(Screens.text(again), Screens.texts(again).contains("点击徽章使用  还有2次"));
		assertTrue(Screens.text(again), Screens.texts(again).contains("火锅达人"));
	}
}
