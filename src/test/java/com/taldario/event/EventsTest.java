package com.taldario.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.ActiveActivity;
import com.taldario.ddlife.activity.ActiveInfoActivity;
import com.taldario.ddlife.activity.ActiveActivityMain;
import com.taldario.ddlife.activity.MainActivity;
import com.taldario.ddlife.activity.SignInfoActivity;
import com.taldario.ddlife.activity.MyActiveActivity;
import com.taldario.framework.activity.WebViewActivty;
import com.taldario.places.Places;
import com.taldario.user.Users;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Events from the old home: the current and past events of the city, an event's page, and the
 * events I joined (joining as SignInfoActivity's form posts it); the new home's events tab leads
 * to the events I joined too. An event's page lists the event's places.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Test
	public void eventsOfTheCityAndAJoinedEventUnderMyEvents() throws Exception {
		Activity newHome = Places.home(10);
		Events.hostChildScreens();
		Users.login("xiaoming", "123456");
		Activity home = Screens.open(MainActivity.class, new Intent().putExtra("cityname", "北京"));
		Screens.click(home, R.id.active_btn);
		ActiveActivityMain events = (ActiveActivityMain) Screens.follow(home);

		// all events: the current ones, then the past ones under their separator
		ActiveActivity all = (ActiveActivity) events.getLocalActivityManager().getActivity("Module1");
		Screens.settle();
		assertEquals("[长安街夜跑, 王府井美食节, 周末观影季, 往期活动, 温泉一日游]", titles(all).toString());
		ListView list = (ListView) all.findViewById(R.id.activeListView);
		Screens.clickItem(list, 2);
		Activity page = Screens.follow(all);
		assertEquals(WebViewActivty.class, page.getClass());
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/page/huodong.html?id=e1002"));

		// my events: none yet
		Screens.click(events, R.id.btnModule2);
		MyActiveActivity mine = (MyActiveActivity) events.getLocalActivityManager().getActivity("Module2");
		Screens.settle();
		assertTrue(Screens.text(mine), Screens.texts(mine).contains("您还未参加过活动，赶快行动吧！"));

		// join 长安街夜跑 (e1002) through the sign-up form, as SignUpActivity opens it after a check-in
		SignInfoActivity form = Screens.open(SignInfoActivity.class,
				new Intent().putExtra("activity", "signup").putExtra("actid", 1002));
		Screens.type(form, R.id.etName, "王小明");
		Screens.type(form, R.id.ettel, "13800138000");
		Screens.type(form, R.id.etaddress, "北京市东城区东单北大街1号");
		Screens.click(form, R.id.btnOk);
		assertEquals("您已成功参加活动!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Screens.click(events, R.id.btnModule1);
		Screens.click(events, R.id.btnModule2);
		mine = (MyActiveActivity) events.getLocalActivityManager().getActivity("Module2");
		Screens.settle();
		assertEquals("[长安街夜跑]", names(mine, "pname").toString());

		// the new home's events tab: its page's title button opens the events I joined
		Screens.click(newHome, R.id.tab5);
		Activity web = Screens.follow(newHome);
		Screens.click(web, R.id.titBtn);
		Activity joinedList = Screens.follow(web);
		assertEquals(MyActiveActivity.class, joinedList.getClass());
		assertEquals("[长安街夜跑]", names(joinedList, "pname").toString());
	}

	@Test
	public void anEventPageListsItsPlaces() {
		Places.home(10);
		Intent event = new Intent().putExtra("url", "http://127.0.0.1:8765/page/huodong.html?id=e1001");
		WebViewActivty page = Screens.open(WebViewActivty.class, event);
		// the page's script asks for its places
		page.restaurantlist();
		Activity places = Screens.follow(page);
		assertEquals(ActiveInfoActivity.class, places.getClass());
		assertTrue(Screens.text(places), Screens.texts(places).contains("全部区域"));
		assertEquals(2, names(places, "poiname").size());
		assertTrue(names(places, "poiname").toString(), names(places, "poiname").toString().contains("长安大饭店"));
		assertTrue(names(places, "poiname").toString(), names(places, "poiname").toString().contains("东单快捷酒店"));
	}

	private static List<Object> titles(ActiveActivity all) {
		List<Object> titles = new java.util.ArrayList<Object>();
		for (Object o : all.list) {
			Map<?, ?> row = (Map<?, ?>) o;
			titles.add(Boolean.FALSE.equals(row.get("type")) ? "往期活动" : row.get("pname"));
		}
		return titles;
	}

	private static List<Object> names(Activity screen, String key) {
		List<Object> names = new java.util.ArrayList<Object>();
		for (Object o : ((com.taldario.framework.util.PageingListViewActivity) screen).list) {
			names.add(((Map<?, ?>) o).get(key));
		}
		return names;
	}
}
