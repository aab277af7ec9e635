package com.taldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.framework.activity.BaseTabTest;
import com.taldario.framework.activity.BaseTabWidget;
import com.taldario.framework.activity.BaseWebView;
import com.taldario.framework.activity.BigImgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework's screens that nothing in the app starts, opened from the Intents their code
 * reads: the plain web page, the big picture and the tab hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {

	@Before
	public void start() {
		AppStart.shanghai();
	}

	@Test
	public void webPageAndBigPictureLoadTheirAddresses() {
		BaseWebView page = Screens.open(BaseWebView.class, new Intent(RuntimeEnvironment.getApplication(), BaseWebView.class)
				.putExtra("url", "http://127.0.0.1:8765/page/huodong.html?g_mapid=21").putExtra("title", "活动"));
		assertEquals("http://127.0.0.1:8765/page/huodong.html?g_mapid=21", shadowOf(page.gWebView).getLastLoadedUrl());
		// a link in the page opens in it
		shadowOf(page.gWebView).getWebViewClient().shouldOverrideUrlLoading(page.gWebView, "http://127.0.0.1:8765/page/huodong.html?id=e2001");
		assertEquals("http://127.0.0.1:8765/page/huodong.html?id=e2001", shadowOf(page.gWebView).getLastLoadedUrl());

		Activity big = Screens.open(BigImgActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigImgActivity.class)
				.putExtra("imgpath", "http://127.0.0.1:8765/pic/draw_1_320x480.png"));
		assertEquals("http://127.0.0.1:8765/pic/draw_1_320x480.png",
				shadowOf((WebView) big.findViewById(R.id.WebView)).getLastLoadedUrl());
	}

	@Test
	public void tabHostsShowTheirTabs() {
		BaseTabTest tabs = Screens.open(BaseTabTest.class, new Intent(RuntimeEnvironment.getApplication(), BaseTabTest.class));
		TabHost host = tabs.gTabHost;
		// two tabs, each a web page, their indicators taken from tab_title_history
		// (Robolectric's TabHost keeps the tabs and starts no screen in them)
		String[] urls = { "http://www.google.cn", "http://www.baidu.com" };
		for (int i = 0; i < urls.length; i++) {
			TabHost.TabSpec spec = shadowOf(host).getSpecByTag(String.valueOf(i + 1));
			assertEquals("热门地点", ((TextView) shadowOf(spec).getIndicatorAsView()).getText().toString());
			Intent page = shadowOf(spec).getContentAsIntent();
			assertEquals(BaseWebView.class.getName(), page.getComponent().getClassName());
			assertEquals(urls[i], page.getStringExtra("url"));
		}
		BaseWebView second = Screens.open(BaseWebView.class, shadowOf(shadowOf(host).getSpecByTag("2")).getContentAsIntent());
		assertEquals("http://www.baidu.com", shadowOf(second.gWebView).getLastLoadedUrl());

		Activity widget = Screens.open(BaseTabWidget.class, new Intent(RuntimeEnvironment.getApplication(), BaseTabWidget.class));
		// the bottom-tab host, which its subclasses fill
		TabHost bottom = (TabHost) widget.findViewById(android.R.id.tabhost);
		assertEquals(0, bottom.getCurrentTab());
		assertEquals(null, shadowOf(bottom).getSpecByTag("0"));
	}
}
