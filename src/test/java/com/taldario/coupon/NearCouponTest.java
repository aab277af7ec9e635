/*
 * Opens the coupon host with isNearCoupon, as the near page's button does, so it starts on the
 * "near" tab with a NearCouponActivity. At the default distance the no-data tip shows. Choosing
 * item 2 in the distance dialog widens the search to 2000 m. Nearby coupons then appear, while
 * 国贸影城 stays out.
 */
package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.DiscntAndCouponMain;
import com.taldario.ddlife.activity.NearCouponActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 优惠折扣's near tab: coupons near the fix, widened by the distance filter.
 */
@RunWith(RobolectricTestRunner.class)
public class NearCouponTest {

	@Test
	public void nearTabShowsCouponsWithinTheChosenDistance() {
		Activity home = Coupons.home();
		// as the near page's 附近优惠 button opens it
		Intent intent = new Intent(home, DiscntAndCouponMain.class).putExtra("isNearCoupon", true).putExtra("hasCou", true);
		TabActivity main = Screens.open(DiscntAndCouponMain.class, intent);
		assertEquals("near", main.getTabHost().getCurrentTabTag());
		Activity near = Coupons.currentTab(main);
		assertEquals(NearCouponActivity.class, near.getClass());
		// A fixed wait is used because the check below is on a view's visibility, not on a text
		// that shows could await.
		Screens.wait(Duration.ofSeconds(3));
		// nothing within 1000 m of 天安门
		assertEquals(View.VISIBLE, near.findViewById(R.id.tip_nodata1).getVisibility());

		Screens.click(near, R.id.newleftspinner);
		// Item 2 of the distance dialog is 2000 m, as the "附近2000米" label asserted below confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		List<String> texts = Coupons.shows(near, "王府井百货大楼");
		assertTrue(texts.toString(), texts.contains("附近2000米"));
		assertTrue(texts.toString(), texts.contains("京味烤鸭"));
		assertFalse(texts.toString(), texts.contains("国贸影城"));
	}
}
