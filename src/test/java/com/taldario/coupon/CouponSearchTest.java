/*
 * Drives the coupon tab's search without opening the search screen. Coupons.search clicks the
 * title bar's search button, takes the Intent it started, and hands back result 99 with the
 * keyword in "stext". The test then reads the started Intents from Robolectric's queue, opens the
 * result screen from that Intent, and taps a brand row to reach the brand's coupon list.
 */
package com.taldario.coupon;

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
import com.taldario.ddlife.activity.CouponPoiListActivity;
import com.taldario.ddlife.activity.CouponResultActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coupon tab's search: one result screen with its results and a brand row's coupons; an empty search opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponSearchTest {

	@Test
	public void searchFindsCouponsAndABrandRowOpensTheBrandsCouponsButAnEmptyOneNothing() {
		Activity coupons = Coupons.currentTab(Coupons.couponMain());
		// an empty keyword opens nothing
		Coupons.search(coupons, "");
		// Coupons.search already took the search screen's own Intent off the queue. Null here
		// therefore means the empty keyword started nothing further.
		assertNull(shadowOf(coupons).getNextStartedActivity());

		// one search opens one result screen
		Coupons.search(coupons, "烤鸭");
		Intent opened = shadowOf(coupons).getNextStartedActivity();
		assertEquals(CouponResultActivity.class.getName(), opened.getComponent().getClassName());
		// A second null after popping the result screen's Intent proves one search started exactly
		// one screen.
		assertNull(shadowOf(coupons).getNextStartedActivity());
		// The Intent was taken off the queue above, so the screen is opened from it directly.
		Activity result = Screens.print(Screens.open(CouponResultActivity.class, opened));
		List<String> texts = Coupons.shows(result, "京味烤鸭");
		assertTrue(texts.toString(), texts.contains("烤鸭"));
		assertTrue(texts.toString(), texts.contains("京味烤鸭"));
		assertFalse(texts.toString(), texts.contains("国贸影城"));

		Screens.clickItem((ListView) result.findViewById(R.id.couponListView), 1);
		// peek, unlike getNextStartedActivity, leaves the Intent queued for Screens.follow below.
		// Its "tit" extra shows that item 1 is the 京味烤鸭 brand row.
		Intent brand = shadowOf(result).peekNextStartedActivity();
		assertEquals("京味烤鸭", brand.getStringExtra("tit"));
		Activity list = Screens.follow(result);
		assertEquals(CouponPoiListActivity.class, list.getClass());
		// The brand list is awaited by its first coupon's title. Both of the brand's coupons must
		// then be listed.
		texts = Coupons.shows(list, "京味烤鸭 50元代金券");
		assertTrue(texts.toString(), texts.contains("京味烤鸭 50元代金券"));
		assertTrue(texts.toString(), texts.contains("京味烤鸭 午市套餐8折"));
	}
}
