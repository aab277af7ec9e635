package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.ddlife.activity.CouponAndOffActivity;
import com.taldario.ddlife.activity.DiscntListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first coupon page's result type: in a city without discounts the discount list hands over
 * to the coupon list.
 */
@RunWith(RobolectricTestRunner.class)
public class NoDiscountCityTest {

	@Test
	public void theDiscountListHandsOverToCouponsWhereThereAreNoDiscounts() {
		Activity home = Coupons.home();
		// 广州: no coupons or discounts
		home.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 20).commit();
		Activity discounts = Screens.open(DiscntListActivity.class, new Intent(home, DiscntListActivity.class));
		Activity coupons = Screens.follow(discounts);
		assertEquals(CouponAndOffActivity.class, coupons.getClass());
		assertTrue(discounts.isFinishing());
	}
}
