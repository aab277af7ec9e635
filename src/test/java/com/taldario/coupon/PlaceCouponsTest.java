package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CouponDiscntActivity;
import com.taldario.ddlife.activity.CouponsListActivity;
import com.taldario.ddlife.activity.DisntDetailActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Discounts reached from a place and from the search page: a place's discount list (from its
 * detail reply) and the search page's discount list, each opening the tapped discount.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceCouponsTest {

	@Test
	public void aPlacesDiscountListOpensTheTappedDiscount() {
		Activity home = Coupons.home();
		// as the place detail passes its reply when it has several discounts
		String detail = "{\"infoMap\":{\"discount_list\":[{\"title\":\"东单快捷酒店 周末9折\",\"startDate\":\"2026-11-16\","
				+ "\"expDate\":\"2027-02-14\",\"id\":\"c1004\"},{\"title\":\"老街涮肉 全单8.8折\",\"startDate\":\"2026-11-16\","
				+ "\"expDate\":\"2027-02-14\",\"id\":\"c1001\"}]},\"resultList\":[],\"resultMap\":[]}";
		Intent intent = new Intent(home, CouponsListActivity.class).putExtra("cou", detail).putExtra("id", "")
				.putExtra("type", "zhe").putExtra("cityno", "10");
		Activity list = Screens.print(Screens.open(CouponsListActivity.class, intent));
		assertTrue(Screens.text(list), Screens.texts(list).contains("折扣列表"));

		Screens.clickItem((ListView) list.findViewById(R.id.newlist5), 2);
		Activity discount = Screens.follow(list);
		assertEquals(DisntDetailActivity.class, discount.getClass());
		assertTrue(Coupons.shows(discount, "全单8.8折(酒水除外)").contains("老街涮肉 全单8.8折"));

		// the search page's 折扣优惠: discounted food near the fix
		String[] xy = com.taldario.framework.util.DdUtil.getXy(home);
		String url = home.getString(R.string.server_url) + home.getString(R.string.firstcoupon) + "?g_mapid="
				+ com.taldario.framework.util.DdUtil.getLocationCityId(home) + "&x=" + xy[0] + "&y=" + xy[1]
				+ "&searchtype=discount&keyname=美食&center=全部区域";
		Activity found = Screens.open(CouponDiscntActivity.class,
				new Intent(home, CouponDiscntActivity.class).putExtra("from", "discnt").putExtra("url", url));
		List<String> texts = Coupons.shows(found, "老街涮肉(王府井店)");
		assertFalse(texts.toString(), texts.contains("东单快捷酒店"));
		Screens.clickItem((ListView) found.findViewById(R.id.clv), 1);
		assertTrue(Coupons.shows(Screens.follow(found), "全单8.8折(酒水除外)").contains("老街涮肉 全单8.8折"));
	}
}
