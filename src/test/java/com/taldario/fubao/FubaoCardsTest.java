/*
 * Drives the card screens end to end under Robolectric. Each test logs in its own user, then
 * reaches a card screen: by claiming a bag through claimOnTheMap, which reuses FubaoMapTest's
 * marker lookup and claim, or by opening MyPackActivity directly. It then follows the activities
 * started from the claim dialog, the map's buttons or the card's views, and checks their texts,
 * extras and loaded URLs. page fetches the HTML a WebView was pointed at over a real connection,
 * so the exchange pages' contents can be asserted as well as their addresses.
 */
package com.taldario.fubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.PoiDetailActivity;
import com.taldario.ddlife.activity.newedition.CardDetailActivity;
import com.taldario.ddlife.activity.newedition.FubaoActivity;
import com.taldario.ddlife.activity.newedition.MyPackActivity;
import com.taldario.ddlife.activity.newedition.RewardGetActivity;
import com.taldario.framework.activity.WebViewActivty;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My cards after a claim on the map (opened with the Intent of the web route): the grid, a card's
 * detail, the cards of one of its tags, and the exchange page with its history.
 */
@RunWith(RobolectricTestRunner.class)
public class FubaoCardsTest {

	static {
		// System properties are JVM-wide and are set here once when the class loads, before any
		// test runs; they stay set for any later test class in the same JVM.
		System.setProperty("ddlife.fix.lat", "31.2330");
		System.setProperty("ddlife.fix.lng", "121.4752");
		System.setProperty("ddlife.fix.desc", "上海市 黄浦区人民大道");
	}

	/** Claims the bag on the map and returns the map. */
	static FubaoActivity claimOnTheMap(String bagId) {
		// Boot comes first so the stamina service is already running and answering binds when the
		// map opens, and launch runs the app's start before FubaoActivity is opened directly with
		// its Intent.
		Fubao.boot();
		Fubao.launch();
		FubaoActivity map = Screens.open(FubaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FubaoActivity.class));
		// Two seconds of simulated time let the map get its fix and place its markers, as
		// openFromTab also waits, before bag looks them up.
		Screens.wait(Duration.ofSeconds(2));
		// bagId must be a bag the map shows near the fix, such as f2101 or f2102; bag returns null
		// for any other id.
		FubaoMapTest.claim(map, FubaoMapTest.bag(map, bagId));
		return map;
	}

	/** What the WebView fetches for the page it was told to load. */
	static String page(Activity web) {
		// Robolectric's WebView renders nothing, so only the URL it was last told to load is read,
		// and the page is fetched separately below.
		String url = shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl();
		// Opens a real connection, so the server at that URL must be up; any failure becomes an
		// AssertionError carrying the URL.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// Decoded as UTF-8 so the Chinese texts in the page compare equal with the strings the
			// tests assert.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}

	@Test
	public void aClaimedCardShowsInMyCardsWithItsDetailAndTags() {
		Fubao.login("u611", "卡包一号");
		FubaoActivity map = claimOnTheMap("f2102");
		// look_btn on the claim's result dialog opens my cards from the map.
		Fubao.clickInDialog(R.id.look_btn);
		Activity pack = Screens.follow(map);
		// Screens.texts gives the shown texts in order: the title bar's two texts, then the single
		// claimed card's name and number.
		assertEquals("[返回, 我的福卡, 本帮菜福卡, No.f2102]", Screens.texts(pack).toString());

		Screens.clickItem((GridView) pack.findViewById(R.id.card_grid), 0);
		Activity detail = Screens.follow(pack);
		assertTrue(detail instanceof CardDetailActivity);
		assertTrue(Screens.text(detail), Screens.texts(detail).containsAll(java.util.Arrays.asList(
				"本帮菜福卡", "老弄堂本帮菜凭卡全单9折。", "9折", "No.f2102", "美食", "本帮菜")));

		// the picture leads to the card's place
		detail.findViewById(R.id.card_img).performClick();
		// The picture's click is checked through the started-activity queue rather than followed;
		// docID carries the id of the card's place.
		Intent place = shadowOf(detail).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("p2103", place.getStringExtra("docID"));

		// a tag lists the cards carrying it
		((LinearLayout) detail.findViewById(R.id.relativelist_linear)).getChildAt(0).performClick();
		Activity tagged = Screens.follow(detail);
		assertTrue(tagged instanceof MyPackActivity);
		assertEquals("美食类卡片", ((TextView) tagged.findViewById(R.id.title_tx)).getText().toString());
		assertTrue(Screens.text(tagged), Screens.texts(tagged).containsAll(java.util.Arrays.asList(
				"本帮菜福卡", "咖啡连锁福卡", "涮肉福卡")));

		// exchange this card
		Screens.click(detail, R.id.bottombar);
		Activity exchange = Screens.follow(detail);
		assertTrue(exchange instanceof RewardGetActivity);
		String url = shadowOf((WebView) exchange.findViewById(R.id.WebView)).getLastLoadedUrl();
		// Only userId and fkid are pinned; the key parameter's value is not asserted.
		assertTrue(url, url.contains("m_fd_list.jsp?userId=u611&key=") && url.contains("&fkid=f2102&fktag="));
	}

	@Test
	public void theExchangePageListsMyCardsAndLeadsBackToTheMap() {
		Fubao.login("u612", "卡包二号");
		FubaoActivity map = claimOnTheMap("f2101");
		// close_btn dismisses the result dialog without opening my cards, so the map stays on top
		// for the exchange button.
		Fubao.clickInDialog(R.id.close_btn);
		Screens.click(map, R.id.exchange_imbt);
		Activity exchange = Screens.follow(map);
		assertTrue(exchange instanceof RewardGetActivity);
		assertTrue(Screens.texts(exchange).contains("兑换"));
		String html = page(exchange);
		// These texts come from the server's page for u612 after its one claim, not from the app's
		// layouts.
		assertTrue(html, html.contains("您有1张福卡可兑换") && html.contains("人民广场福卡 No.f2101"));

		// the page's link back to the map
		String link = html.substring(html.indexOf("androidpage://"), html.indexOf('"', html.indexOf("androidpage://")));
		WebView web = (WebView) exchange.findViewById(R.id.WebView);
		// Hands the link to the WebView's client as a tap on it would; the assertion below shows
		// the client starts FubaoActivity for it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(FubaoActivity.class.getName(), shadowOf(exchange).getNextStartedActivity().getComponent().getClassName());

		// the history
		View history = exchange.findViewById(R.id.titBtn);
		assertEquals(View.VISIBLE, history.getVisibility());
		history.performClick();
		Activity his = Screens.follow(exchange);
		assertEquals(WebViewActivty.class, his.getClass());
		assertTrue(Screens.texts(his).contains("兑换记录"));
		// A user with no exchanges gets the server's empty-history text.
		assertTrue(page(his).contains("还没有兑换记录"));
	}

	@Test
	public void noCardsYet() {
		Fubao.login("u613", "卡包三号");
		Fubao.launch();
		// Opened directly with no claim made, so u613 has no cards.
		Activity pack = Screens.open(MyPackActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPackActivity.class));
		assertTrue(Screens.text(pack), Screens.texts(pack).contains("无记录"));
		// With no records the grid is hidden entirely (GONE), not left empty.
		assertEquals(View.GONE, pack.findViewById(R.id.card_grid).getVisibility());
	}
}
