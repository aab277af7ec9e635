/*
 * Opens DiscntListActivity from its Intent and reads its discounts. tab2 then starts
 * CouponAndOffActivity and finishes the discount list. tab1 on the coupon list starts the discount
 * list again. Last, BankWapActivity opens from its Intent and must not finish itself.
 */
package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.BankWapActivity;
import com.taldario.ddlife.activity.CouponAndOffActivity;
import com.taldario.ddlife.activity.DiscntListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older discount / coupon pair, which only open each other, and the empty bank page: each opens
 * from its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCouponScreensTest {

	@Test
	public void theDiscountAndCouponListsSwitchToEachOther() {
		Activity home = Coupons.home();
		Activity discounts = Screens.open(DiscntListActivity.class, new Intent(home, DiscntListActivity.class));
		List<String> texts = Coupons.shows(discounts, "东单快捷酒店");
		assertTrue(texts.toString(), texts.contains("老街涮肉(王府井店)"));
		assertFalse(texts.toString(), texts.contains("国贸影城"));

		// tab2 finishes the discount list as it starts the coupon list, so the pair replace each
		// other rather than stacking.
		Screens.click(discounts, R.id.tab2);
		Activity coupons = Screens.follow(discounts);
		assertEquals(CouponAndOffActivity.class, coupons.getClass());
		assertTrue(discounts.isFinishing());
		texts = Coupons.shows(coupons, "国贸影城");
		assertFalse(texts.toString(), texts.contains("东单快捷酒店"));

		Screens.click(coupons, R.id.tab1);
		assertEquals(DiscntListActivity.class, Screens.follow(coupons).getClass());

		// The only check for the bank page is that it stays open once created.
		Activity bank = Screens.open(BankWapActivity.class, new Intent(home, BankWapActivity.class));
		assertFalse(bank.isFinishing());
	}
}
