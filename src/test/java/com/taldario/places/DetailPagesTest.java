/*
 * Opens the place detail built by PhotoTest.detail after Places.home(10), then clicks each of its
 * entries in turn and checks the Intent or screen that each one starts, with Screens.follow taking
 * the screen the last click started. The error report is checked last: a send with nothing typed
 * is refused, then a typed one goes through.
 */
package com.taldario.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.CheckErrorActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.PoiInfoActivity;
import com.taldario.ddlife.activity.PoiIntroActivity;
import com.taldario.ddlife.activity.SurroundPoiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What a place's detail opens: the dialler with its phone, its introduction, its hours and traffic, the places around it,
 * and the error report (refused while empty, then sent).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

	@Test
	public void detailOpensItsIntroductionInfoSurroundingsAndErrorReport() {
		Places.home(10);
		Activity detail = Screens.open(PoiDetailActivity.class,
				PhotoTest.detail().setClass(RuntimeEnvironment.getApplication(), PoiDetailActivity.class));

		Screens.click(detail, R.id.poitel);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialler gets the place's phone as a tel: URI, which opens the dial pad without
		// placing a call.
		assertEquals("tel:010-65120002", dial.getDataString());

		Screens.click(detail, R.id.poiintro);
		Activity intro = Screens.follow(detail);
		assertEquals(PoiIntroActivity.class, intro.getClass());
		assertTrue(Screens.text(intro), Screens.text(intro).contains("老街涮肉(王府井店)位于东城区王府井"));

		Screens.click(detail, R.id.poibusitime);
		Activity info = Screens.follow(detail);
		assertEquals(PoiInfoActivity.class, info.getClass());
		String shown = Screens.text(info);
		assertTrue(shown, shown.contains("10:00-22:00") && shown.contains("地铁1号线 王府井站") && shown.contains("火锅，人均95元"));

		Screens.click(detail, R.id.poifujin);
		Activity around = Screens.follow(detail);
		assertEquals(SurroundPoiActivity.class, around.getClass());
		shown = Screens.text(around);
		// within 500 m of 老街涮肉, nearest first
		assertTrue(shown, shown.indexOf("老街涮肉") >= 0 && shown.indexOf("老街涮肉") < shown.indexOf("王府井百货大楼"));
		// 天安门广场 must be left out, since it lies beyond that 500 m.
		assertFalse(shown, shown.contains("天安门广场"));

		Screens.click(detail, R.id.poicheck);
		Activity report = Screens.follow(detail);
		assertEquals(CheckErrorActivity.class, report.getClass());
		Screens.click(report, R.id.g_head_top_but);
		// Sending with the box empty shows this failure toast, disables the send button and keeps
		// the screen open.
		assertEquals("发布失败，请稍候重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(report.findViewById(R.id.g_head_top_but).isEnabled());
		assertFalse(report.isFinishing());
		Screens.type(report, R.id.etError, "电话已经换了");
		// The refused send left the button disabled, so the test enables it again before the
		// second click.
		report.findViewById(R.id.g_head_top_but).setEnabled(true);
		Screens.click(report, R.id.g_head_top_but);
		// With text typed, the report is sent and the screen finishes.
		assertTrue(report.isFinishing());
	}
}
