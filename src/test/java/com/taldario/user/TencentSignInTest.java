package com.taldario.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.community.Community;
import com.taldario.ddlife.activity.MainCommunityActivity;
import com.taldario.ddlife.activity.PublishWordActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.framework.weibo.LoginWeiboActivity;
import com.taldario.stubserver.StubServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tencent's sign-in from the sync settings (DdUtil.tencentLogin): the request token comes back over
 * https, the authorize page's link back to http://tencentsuccess gets the access token, which is
 * stored; a topic then goes out to Tencent (a text post, by the client that ignores the proxy).
 */
@RunWith(RobolectricTestRunner.class)
public class TencentSignInTest {

	@Test
	public void signInOnTheWebPageThenATopicGoesOutToTencent() throws Exception {
		Community.start();
		LoginWeiboActivity sync = Screens.open(LoginWeiboActivity.class, new Intent());
		Screens.click(sync, R.id.cb_tenect_sync);
		Intent opened = shadowOf(sync).getNextStartedActivity();
		assertEquals(WebViewActivty.class.getName(), opened.getComponent().getClassName());
		assertEquals("https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + opened.getStringExtra("Token"),
				opened.getStringExtra("url"));
		assertTrue(opened.getStringExtra("Token").length() > 0);

		// the page links back as the authorize page says
		WebViewActivty page = Screens.open(WebViewActivty.class, opened);
		WebView web = (WebView) page.findViewById(R.id.WebView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SinaWebSignInTest.callback(opened.getStringExtra("url")));
		Screens.settle();
		SharedPreferences preferences = sync.getSharedPreferences("taldario_life", 0);
		String token = preferences.getString("tencent_accessToken", "");
		assertTrue(token.length() > 0 && preferences.getString("tencent_accessTokenSecret", "").length() > 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(((CheckBox) sync.findViewById(R.id.cb_tenect_sync)).isChecked());

		// a topic, with Tencent ticked, reaches Tencent with its words
		MainCommunityActivity hot = Screens.open(MainCommunityActivity.class, new Intent());
		Community.clickText(hot, "生活杂谈");
		MainCommunityActivity group = (MainCommunityActivity) Screens.follow(hot);
		Screens.click(group, R.id.btnSend);
		PublishWordActivity publish = (PublishWordActivity) Screens.follow(group);
		assertTrue(((CheckBox) publish.findViewById(R.id.cb_tenect_sync)).isChecked());
		Screens.type(publish, R.id.comment_text, "小区门口新开了一家面包店");
		Screens.click(publish, R.id.g_head_top_but);
		assertEquals("恭喜,发表成功!", Users.toast());
		List<String[]> posts = StubServer.start().user.weiboPosts;
		assertEquals(1, posts.size());
		assertEquals(token, posts.get(0)[0]);
		assertEquals("我新发表了一个帖子:小区门口新开了一家面包店", posts.get(0)[1]);
	}
}
