package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.route.RouteHistoryAct;
import com.taldario.ddlife.activity.route.RouteHistoryTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "快捷搜索" from the route screen's start picker: the hot names of the city from the stand-in and
 * the local history; the picked name comes back to the route screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteHistoryTest {

	@Test
	public void hotNamePickedForTheStartComesBack() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.click(search, R.id.img_list_start);
		Activity tab = Screens.follow(search);
		assertEquals(RouteHistoryTab.class, tab.getClass());
		assertTrue(Screens.text(tab), Screens.texts(tab).contains("快捷搜索"));

		// Robolectric's TabHost starts no tab content: the first tab opens with the Intent
		// RouteHistoryTab gives it
		Intent hot = new Intent(tab, RouteHistoryAct.class).putExtra("tab", 1)
				.putExtra("city_no", tab.getIntent().getStringExtra("city_no"))
				.putExtra("flag", tab.getIntent().getIntExtra("flag", 0))
				.putExtra("tranType", tab.getIntent().getIntExtra("tranType", 1))
				.putExtra("whichPosition", tab.getIntent().getStringExtra("whichPosition"));
		Activity names = Screens.print(Screens.open(RouteHistoryAct.class, hot));
		// the stations most lines pass come first
		assertTrue(Screens.text(names), Screens.texts(names).contains("天安门西"));
		ListView list = (ListView) names.findViewById(R.id.list);
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.history_detail_textView))
				.getText().toString();
		Screens.clickItem(list, 0);
		assertTrue(names.isFinishing());

		new Instrumentation().callActivityOnResume(search);
		assertEquals(first, ((TextView) search.findViewById(R.id.route_search_input1)).getText().toString());
	}

	@Test
	public void localHistoryOfEndsAndClearingIt() {
		Activity search = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.type(search, R.id.route_search_input1, "西单");
		Screens.type(search, R.id.route_search_input2, "国贸");
		Screens.click(search, R.id.routeSearchBtn);
		Screens.follow(search);

		Screens.click(search, R.id.img_list_end);
		Activity tab = Screens.follow(search);
		Intent local = new Intent(tab, RouteHistoryAct.class).putExtra("tab", 2)
				.putExtra("tranType", tab.getIntent().getIntExtra("tranType", 1))
				.putExtra("whichPosition", tab.getIntent().getStringExtra("whichPosition"));
		Activity names = Screens.print(Screens.open(RouteHistoryAct.class, local));
		assertTrue(Screens.text(names), Screens.texts(names).contains("国贸"));
		// the row under the history clears it
		ListView list = (ListView) names.findViewById(R.id.list);
		Screens.clickItem(list, 1);
		assertTrue(Screens.text(names), Screens.texts(names).contains("暂无历史记录"));
	}
}
