package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.newedition.NewWebViewActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.weibo.LoginWeiboActivity;
import com.taldario.framework.weibo.OAuth;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sina's sign-in on the web page (the sync screen's LoginSinaAsyncTask opens the authorize page
 * in WebViewActivty): the page's link back to http://sinasuccess gets the access token, which
 * is stored, and the sync screen shows Sina on.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaWebSignInTest {

	@Test
	public void theCallbackLinkGetsAndStoresTheAccessToken() throws Exception {
		LoginWeiboActivity sync = Screens.open(LoginWeiboActivity.class, new Intent());
		sync.new LoginSinaAsyncTask(sync).execute(OAuth.WeiboProvider.SINA);
		Screens.settle();
		Intent opened = shadowOf(sync).getNextStartedActivity();
		assertEquals(WebViewActivty.class.getName(), opened.getComponent().getClassName());
		WebViewActivty page = Screens.open(WebViewActivty.class, opened);

		// the page links back as the authorize page says; a link without the verifier does nothing
		WebView web = (WebView) page.findViewById(R.id.WebView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://sinasuccess?oauth_token=" + opened.getStringExtra("Token"));
		Screens.settle();
		assertEquals("", sync.getSharedPreferences("taldario_life", 0).getString("sina_accessToken", ""));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback(opened.getStringExtra("url")));
		Screens.settle();
		assertEquals("授权成功", message());
		assertTrue(sync.getSharedPreferences("taldario_life", 0).getString("sina_accessToken", "").length() > 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(page.isFinishing());

		// the sync screen, opened again, shows Sina on
		LoginWeiboActivity again = Screens.open(LoginWeiboActivity.class, new Intent());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_sina_sync)).isChecked());

		// the same link reaching the fifth tab's page as a loaded resource
		sync.getSharedPreferences("taldario_life", 0).edit().putString("sina_accessToken", "").commit();
		sync.new LoginSinaAsyncTask(sync).execute(OAuth.WeiboProvider.SINA);
		Screens.settle();
		opened = shadowOf(sync).getNextStartedActivity();
		NewWebViewActivity tab = Screens.open(NewWebViewActivity.class,
				new Intent(sync, NewWebViewActivity.class).putExtras(opened.getExtras()));
		web = (WebView) tab.findViewById(R.id.WebView);
		shadowOf(web).getWebViewClient().onLoadResource(web, callback(opened.getStringExtra("url")));
		Screens.settle();
		assertEquals("授权成功", message());
		assertTrue(sync.getSharedPreferences("taldario_life", 0).getString("sina_accessToken", "").length() > 0);
	}

	/** The link back that the authorize page at url shows. */
	static String callback(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		int at = html.indexOf("href=\"") + 6;
		return html.substring(at, html.indexOf('"', at));
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
