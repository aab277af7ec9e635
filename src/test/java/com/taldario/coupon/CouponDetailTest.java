package com.taldario.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CouponDetailActivity;
import com.taldario.ddlife.activity.CouponDownloadActivity;
import com.taldario.ddlife.activity.PrivilegeDesc;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A coupon link opens the old coupon detail as the first screen; its SMS download sends the
 * coupon to a mobile number (not to an empty one); its outlets list.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {

	@Test
	public void aCouponLinkOpensItsDetailWhichSendsItBySms() {
		// [PID:x] carries the coupon's number in base 36
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ddlife://coupondetail?[PID:c1005]"));
		// The package manager must map the link to CouponDetailActivity, which checks the
		// manifest's filter; the class is then set so the screen opens with the link's data.
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(CouponDetailActivity.class.getName(), handler.activityInfo.name);
		link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
		Activity detail = Screens.open(CouponDetailActivity.class, link);
		List<String> texts = Coupons.shows(detail, "单张小票满300元减30元");
		assertTrue(texts.toString(), texts.contains("王府井百货大楼"));
		assertTrue(texts.toString(), texts.contains("王府井百货 满300减30"));

		Screens.click(detail, R.id.g_head_top_but);
		// The header button opens the SMS download screen.
		Activity sms = Screens.follow(detail);
		assertEquals(CouponDownloadActivity.class, sms.getClass());
		Screens.type(sms, R.id.edittext1, "");
		Screens.click(sms, R.id.image1);
		// An empty number gives a toast instead of a send.
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		Screens.type(sms, R.id.edittext1, "13900139000");
		Screens.click(sms, R.id.image1);
		assertEquals("短信发送成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("13900139000", sms.getSharedPreferences("taldario_life", 0).getString("phonenumber", ""));

		// btnNet on the detail opens PrivilegeDesc, which lists an outlet's address and phone.
		Screens.click(detail, R.id.btnNet);
		Activity outlets = Screens.follow(detail);
		assertEquals(PrivilegeDesc.class, outlets.getClass());
		assertTrue(Coupons.shows(outlets, "北京市东城区王府井大街255号").contains("010-65120001"));
	}
}
