package com.taldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.community.Community;
import com.taldario.ddlife.activity.ActiveInfoActivity;
import com.taldario.ddlife.activity.CheckInPoiListActivity;
import com.taldario.ddlife.activity.MainCommunityActivity;
import com.taldario.ddlife.activity.MyActiveActivity;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.PublishWordActivity;
import com.taldario.ddlife.activity.UploadPicActivity;
import com.taldario.ddlife.activity.UserLoginActivity;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.activity.newedition.FubaoActivity;
import com.taldario.ddlife.activity.newedition.NewMainActivity;
import com.taldario.ddlife.activity.newedition.NewWebViewActivity;
import com.taldario.ddlife.activity.route.RouteSearchAct;
import com.taldario.ddlife.user.UserManager;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.fubao.Fubao;
import com.taldario.user.Users;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The web pages (WebViewActivty, and NewWebViewActivity as the homes' fifth tab opens it): the
 * page loads with the app's parameters, the app's own links open their screens and the jstoapp
 * bridge does what a page asks. Robolectric runs no page, so the tests call the WebViewClient and
 * the bridge as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	static final String PAGE = "http://127.0.0.1:8765/page/huodong.html?id=e2001";

	static Intent page(Class<?> type, String url) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", url).putExtra("title", "活动");
	}

	static String started(Activity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		return it == null ? null : it.getComponent().getClassName();
	}

	static void linksOpenTheirScreens(Activity a, WebView web) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "search://buslinedetail.do?searchStr=1%E8%B7%AF"));
		Intent line = shadowOf(a).getNextStartedActivity();
		assertEquals(BusLineDetailActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("1路", line.getStringExtra("searchStr"));
		client.shouldOverrideUrlLoading(web, "search://routesearch.do?name=%E5%A4%A9%E5%AE%89%E9%97%A8");
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteSearchAct.class.getName(), route.getComponent().getClassName());
		assertEquals("天安门", route.getStringExtra("title"));
		client.shouldOverrideUrlLoading(web, "search://nearstatsearch.do?px=39.908&py=116.397");
		assertEquals(UsuNearStationActivity.class.getName(), started(a));
		client.shouldOverrideUrlLoading(web, "search://poisearch.do?docID=p1001&mapid=10");
		Intent poi = shadowOf(a).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), poi.getComponent().getClassName());
		assertEquals("p1001", poi.getStringExtra("docID"));
		client.shouldOverrideUrlLoading(web, "androidpage://fubaomainpage.do?from=page");
		assertEquals(FubaoActivity.class.getName(), started(a));
		// coordinates that are not numbers open nothing
		assertTrue(client.shouldOverrideUrlLoading(web, "search://nearstatsearch.do?px=abc&py=39.9"));
		assertNull(started(a));
		// any other link opens in the page
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/page/huodong.html?g_mapid=21");
		assertEquals("http://127.0.0.1:8765/page/huodong.html?g_mapid=21", shadowOf(web).getLastLoadedUrl());
	}

	@Before
	public void start() {
		AppStart.shanghai();
	}

	@Test
	public void pageLoadsWithTheAppsParametersAndItsLinksOpenScreens() {
		WebViewActivty a = Screens.open(WebViewActivty.class, page(WebViewActivty.class, PAGE));
		assertTrue(Screens.text(a), Screens.texts(a).contains("活动"));
		WebView web = (WebView) a.findViewById(R.id.WebView);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(PAGE + "&source=aapp&deviceid=") && loaded.contains("&platform=A&App=CP&userid=-1&appversion=1.0")
				&& loaded.endsWith("&g_mapid=21"));
		linksOpenTheirScreens(a, web);

		// back: the page goes back first, then the screen closes
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing() || shadowOf(web).getGoBackInvocations() > 0);
	}

	@Test
	public void withoutAnAddressTheBundledPageOpensAndItsLinksShowTheirResults() throws Exception {
		// 上海's hot posts: the activity that has no page of its own opens the bundled one
		MainCommunityActivity hot = Screens.open(MainCommunityActivity.class, new Intent());
		Screens.click(hot, R.id.btnSend);
		assertEquals("本帮菜品鉴会", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		Community.choose(0);
		WebViewActivty a = (WebViewActivty) Screens.follow(hot);
		// the page's links name 北京's line, place and stations: 北京 chosen and located at the fix (as
		// a fresh start's fix stores it; this JVM's location handler stays with the first test's app)
		RuntimeEnvironment.getApplication().getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", 10)
				.putInt("localcityid", 10).putString("chinax", "116.3975").putString("chinay", "39.9087").commit();
		WebView web = (WebView) a.findViewById(R.id.WebView);
		assertEquals("file:///android_asset/test_link.html", shadowOf(web).getLastLoadedUrl());
		InputStream in = a.getAssets().open("test_link.html");
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("jstoapp.uploadpic()"));
		// the line's stops, the route to the place, the stations near the point, the place's detail
		String[] results = { "天安门东", "天安门", "天安门东", "北京市东城区东长安街" };
		Matcher link = Pattern.compile("href=\"(search://[^\"]*)\"").matcher(html);
		for (String result : results) {
			assertTrue(link.find());
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&")));
			Activity screen = Screens.follow(a);
			assertTrue(link.group(1) + ": " + Screens.text(screen), Screens.texts(screen).contains(result));
		}
		// 报名, logged in, lists the places near the fix
		Users.login("xiaoming", "123456");
		Matcher checkin = Pattern.compile("jstoapp.checkin\\((\\d+),'([^']*)'\\)").matcher(html);
		assertTrue(checkin.find());
		a.checkin(Integer.parseInt(checkin.group(1)), checkin.group(2).replace("&amp;", "&"));
		Activity places = Screens.follow(a);
		Fubao.logout();
		assertTrue(Screens.text(places), Screens.texts(places).contains("天安门广场"));
	}

	@Test
	public void bridgeDoesWhatThePageAsks() {
		WebViewActivty a = Screens.open(WebViewActivty.class, page(WebViewActivty.class, PAGE));
		a.restaurantlist();
		assertEquals(ActiveInfoActivity.class.getName(), started(a));

		// a picture chosen for the page is handed back to it
		a.uploadpic();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(UploadPicActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, 1, new Intent().putExtra("img", "http://127.0.0.1:8765/pic/up_1_80x80.png"));
		assertEquals("javascript:setimg('http://127.0.0.1:8765/pic/up_1_80x80.png')",
				shadowOf((WebView) a.findViewById(R.id.WebView)).getLastLoadedUrl());

		// posting needs a user: first the login question, then, logged in, the post screen
		a.newphoto(3, "街拍一下");
		AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您还未登录，是否登录？", shadowOf(login).getMessage().toString());
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals(UserLoginActivity.class.getName(), started(a));

		UserManager.getInstance(a).setUserLoginJson(
				"{\"infoMap\":{\"userinfo\":{\"userid\":\"7\",\"username\":\"xiaoming\"}},\"resultList\":[],\"resultMap\":[]}");
		a.newphoto(3, "街拍一下");
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishWordActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("snapshot", photo.getStringExtra("activity"));
		assertEquals(3, photo.getIntExtra("actid", 0));
		a.newthread(3, 1, "说两句");
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishWordActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("1", post.getStringExtra("groupid"));
		assertEquals("post", post.getStringExtra("activity"));
		a.checkin(3, PAGE);
		assertEquals(CheckInPoiListActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void activitiesTabShowsItsPageWithTheTabs() {
		Intent tab = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class)
				.putExtra("url", "http://m.citymap.example/mstmap50007/wap/fudai/m_fd_huodong.jsp").putExtra("title", "活动");
		NewWebViewActivity a = Screens.open(NewWebViewActivity.class, tab);
		assertTrue(Screens.text(a), Screens.texts(a).contains("活动") && Screens.texts(a).contains("我参加的"));
		WebView web = (WebView) a.findViewById(R.id.WebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.citymap.example/mstmap50007/wap/fudai/m_fd_huodong.jsp?source=aapp&deviceid="));
		Screens.click(a, R.id.titBtn);
		assertEquals(MyActiveActivity.class.getName(), started(a));
		linksOpenTheirScreens(a, web);
		// another site's page opens in the browser, not in the page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		assertEquals("http://www.example.com/", shadowOf(a).getNextStartedActivity().getDataString());
		a.restaurantlist();
		assertEquals(ActiveInfoActivity.class.getName(), started(a));
		// the page has nothing to go back to: the back button hides once it has loaded
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.usu_back).getVisibility());
		Screens.click(a, R.id.tab1);
		assertEquals(NewMainActivity.class.getName(), started(a));
	}
}
