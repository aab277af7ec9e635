/*
 * Covers the discount tab of the same coupon host. The first test switches tabs with btn3, opens
 * the tab's Intent as a DiscntActivity, checks the row order, and taps row 1 for its detail. The
 * second test searches from the discount list through Coupons.search. It then uses Coupons.follow,
 * which pops started Intents until one names CouponResultActivity, skipping others and failing if
 * none matches.
 */
package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CouponResultActivity;
import com.taldario.ddlife.activity.DiscntActivity;
import com.taldario.ddlife.activity.DisntDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 优惠折扣's discount tab: the city's discounts, a discount's detail, and the discount search.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountTest {

	@Test
	public void discountTabShowsTheCitysDiscountsAndADiscountsDetail() {
		TabActivity main = Coupons.couponMain();
		Screens.click(main, R.id.btn3);
		// The host's tab changes as soon as btn3 is clicked, before the tab's screen is opened
		// below.
		assertEquals("query", main.getTabHost().getCurrentTabTag());
		Activity discounts = Coupons.currentTab(main);
		assertEquals(DiscntActivity.class, discounts.getClass());
		List<String> texts = Coupons.shows(discounts, "东单快捷酒店");
		// 老街涮肉(王府井店) must be listed before 东单快捷酒店. The coupon-only 国贸影城 must be absent.
		assertTrue(texts.toString(), texts.indexOf("老街涮肉(王府井店)") < texts.indexOf("东单快捷酒店"));
		assertFalse(texts.toString(), texts.contains("国贸影城"));

		// Position 1 opens 老街涮肉's 8.8-off discount, as the detail's title checked below shows.
		Screens.clickItem((ListView) discounts.findViewById(R.id.discntListView), 1);
		Activity detail = Screens.follow(discounts);
		assertEquals(DisntDetailActivity.class, detail.getClass());
		texts = Coupons.shows(detail, "全单8.8折(酒水除外)");
		assertTrue(texts.toString(), texts.contains("老街涮肉 全单8.8折"));
		assertTrue(texts.toString(), texts.contains("北京市东城区王府井大街198号 老街涮肉(王府井店)"));
		assertTrue(texts.toString(), texts.contains("010-65120002"));
	}

	@Test
	public void discountSearchFindsDiscountsAndOpensOne() {
		TabActivity main = Coupons.couponMain();
		Screens.click(main, R.id.btn3);
		Activity discounts = Coupons.currentTab(main);
		Coupons.search(discounts, "酒店");
		Activity result = Coupons.follow(discounts, CouponResultActivity.class);
		// Result rows carry the place name in brackets before the discount's text.
		List<String> texts = Coupons.shows(result, "[东单快捷酒店]周五至周日入住9折");
		// The joined text is checked, so 老街涮肉 must not appear even inside a longer row.
		assertFalse(texts.toString(), texts.toString().contains("老街涮肉"));

		// Item 1 here is the hotel's weekend discount, the only match for "酒店".
		Screens.clickItem((ListView) result.findViewById(R.id.couponListView), 1);
		Activity detail = Screens.follow(result);
		assertEquals(DisntDetailActivity.class, detail.getClass());
		assertTrue(Coupons.shows(detail, "周五至周日入住9折").contains("东单快捷酒店 周末9折"));
	}
}
