package com.taldario.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.MyInfoActivity;
import com.taldario.ddlife.activity.badge.BadgeListAcitivity;
import com.taldario.ddlife.activity.badge.BadgeListItemActivity;
import com.taldario.ddlife.activity.badge.BadgeUseActivty;
import com.taldario.ddlife.activity.badge.BadgeUseDetailActivty;
import com.taldario.places.Places;
import com.taldario.user.Users;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Badges from my profile: the personal and activity badges I hold, a badge's page, and using it
 * (its serial number shown, one use fewer left, as the server keeps it).
 */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

	@Test
	public void myBadgesInTabsAndUsingOneLowersItsUsesLeft() {
		Places.home(10);
		Users.login("xiaoming", "123456");
		MyInfoActivity profile = Screens.open(MyInfoActivity.class, new Intent());
		Screens.click(profile, R.id.myinfo_rl_hz);
		BadgeListAcitivity badges = (BadgeListAcitivity) Screens.follow(profile);
		assertTrue(Screens.text(badges), Screens.texts(badges).containsAll(List.of("返回", "徽章")));

		// personal badges in the first tab, activity badges in the second
		BadgeListItemActivity personal = Screens.open(BadgeListItemActivity.class, tab(badges, "tab1"));
		View row = personal.adapter.getView(0, null, null);
		assertEquals("火锅达人", name(row, R.id.name1));
		assertEquals("地主", name(row, R.id.name2));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.rl3).getVisibility());
		BadgeListItemActivity active = Screens.open(BadgeListItemActivity.class, tab(badges, "tab2"));
		assertEquals("王府井美食节", name(active.adapter.getView(0, null, null), R.id.name1));

		// a badge's page: what it is and its uses left
		row.findViewById(R.id.rl1).performClick();
		BadgeUseActivty use = (BadgeUseActivty) Screens.follow(personal);
		assertTrue(Screens.text(use), Screens.texts(use).contains("点击徽章使用  还有3次"));
		assertTrue(Screens.text(use), Screens.text(use).contains("凭此徽章在合作火锅店可免费换饮料一份"));

		// tapping the badge asks first; using it shows the serial number, and done goes back
		Screens.click(use, R.id.mybadge_use_ico);
		Users.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(use).getNextStartedActivity() == null);
		Screens.click(use, R.id.mybadge_use_ico);
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		Intent asked = shadowOf(use).peekNextStartedActivityForResult().intent;
		BadgeUseDetailActivty detail = (BadgeUseDetailActivty) Screens.follow(use);
		assertEquals("B10110001001", ((TextView) detail.findViewById(R.id.mybadge_use_detail_tv4)).getText().toString());
		Screens.click(detail, R.id.mybadge_use_detail_but);
		Users.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
		shadowOf(use).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(Screens.text(use), Screens.texts(use).contains("点击徽章使用  还有2次"));

		// the server kept it
		BadgeUseActivty again = Screens.open(BadgeUseActivty.class, use.getIntent());
		assertTrue(Screens.text(again), Screens.texts(again).contains("点击徽章使用  还有2次"));

		// lily's badge, as her badge list opens it: its page, but no use offered to me
		Intent hers = new Intent().putExtra("userid", "10002").putExtra("name", "火锅达人").putExtra("badgeid", "b101");
		BadgeUseActivty lily = Screens.open(BadgeUseActivty.class, hers);
		assertTrue(Screens.text(lily), Screens.text(lily).contains("凭此徽章在合作火锅店可免费换饮料一份"));
		assertTrue(Screens.text(lily), !Screens.text(lily).contains("点击徽章使用"));
	}

	/** The Intent the host gave the tab with this tag (Robolectric's TabHost starts none). */
	private static Intent tab(BadgeListAcitivity host, String tag) {
		TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs");
		for (TabHost.TabSpec spec : specs) {
			if (tag.equals(spec.getTag())) {
				return shadowOf(spec).getContentAsIntent();
			}
		}
		throw new AssertionError("no tab " + tag);
	}

	private static String name(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
