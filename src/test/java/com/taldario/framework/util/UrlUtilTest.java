/*
 * Checks UrlUtil.getServiceUrl against the application's string resources by asserting the full
 * URL built for two resource ids, so a change to either the base URL or a path resource shows up
 * here as a mismatch.
 */
package com.taldario.framework.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taldario.android.compatible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

	@Test
	public void buildsServerUrlsFromTheStringResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("http://127.0.0.1:8765/aface/ddlifegetdata.do",
				UrlUtil.getServiceUrl(context, R.string.ddlifegetdata));
		// a v2.4.6 path goes to its own base URL
		assertEquals("http://127.0.0.1:8765/v2.4.6/coupon/detail.do",
				UrlUtil.getServiceUrl(context, R.string.detail_2_4_6));
	}
}
