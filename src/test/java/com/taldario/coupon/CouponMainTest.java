/*
 * Walks the home grid's coupon entry through three screens: the coupon tab's list, a tapped
 * coupon's detail, and that coupon's outlets page. Coupons.couponMain sets up the home for city 10
 * and opens the grid's fourth item. Coupons.currentTab then opens the current tab's screen from
 * the Intent the tab was given. Each screen is read through Coupons.shows, which re-settles the
 * screen until the awaited text appears or 15 seconds pass, so the asserts after it run on loaded
 * texts.
 */
package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CouponsActivity;
import com.taldario.ddlife.activity.NewCouponDetailActvity;
import com.taldario.ddlife.activity.PrivilegeDesc;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 优惠折扣 from the home grid: the city's coupons, a coupon's detail and outlets.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponMainTest {

	@Test
	public void homeGridOpensTheCityCouponsAndACouponsDetailAndOutlets() {
		TabActivity main = Coupons.couponMain();
		// The grid opens the host on the "change" tab; the discount tab's tag is "query", as
		// DiscountTest checks.
		assertEquals("change", main.getTabHost().getCurrentTabTag());
		Activity coupons = Coupons.currentTab(main);
		assertEquals(CouponsActivity.class, coupons.getClass());
		// Waiting for 国贸影城 means both rows compared below are loaded before their positions are
		// read.
		List<String> texts = Coupons.shows(coupons, "国贸影城");
		// hot first; the brand's two coupons are one row with its outlets
		assertTrue(texts.toString(), texts.indexOf("京味烤鸭") < texts.indexOf("国贸影城"));
		assertTrue(texts.toString(), texts.contains("网点(3家)"));
		// This checks the joined text, so the discount label must not appear even inside a longer
		// row.
		assertFalse("discounts are in their own tab", texts.toString().contains("8.8折"));

		// Position 2 is the row whose detail, checked below, is 国贸影城's 10-yuan coupon.
		Screens.clickItem((ListView) coupons.findViewById(R.id.couponListView), 2);
		Activity detail = Screens.follow(coupons);
		assertEquals(NewCouponDetailActvity.class, detail.getClass());
		texts = Coupons.shows(detail, "国贸影城");
		assertTrue(texts.toString(), texts.contains("国贸影城"));
		assertTrue(texts.toString(), texts.contains("国贸影城 观影立减10元"));
		assertTrue(texts.toString(), texts.contains("每张电影票立减10元"));
		// a coupon to be bought shows so, with the buy bar
		assertTrue(texts.toString(), texts.contains("此优惠需购买后使用"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout).getVisibility());

		// other_point opens the outlets page. Its phone number is awaited as the last text to
		// load.
		Screens.click(detail, R.id.other_point);
		Activity outlets = Screens.follow(detail);
		assertEquals(PrivilegeDesc.class, outlets.getClass());
		texts = Coupons.shows(outlets, "010-65120009");
		assertTrue(texts.toString(), texts.contains("北京市朝阳区建国门外大街1号"));
		assertTrue(texts.toString(), texts.contains("010-65120009"));
	}
}
