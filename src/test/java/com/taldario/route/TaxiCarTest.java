/*
 * Exercises the taxi and driving searches reached from the bus form's buttons. A taxi search from
 * 西单 to 国贸 goes from the list to the detail tab and the favourite button. A driving search refuses
 * an empty end, then resolves ambiguous names through dialog picks. Two more checks cover closing
 * CarActivity: it must leave no history receiver and no timer thread. Each test starts from
 * RouteScreens.home and the first grid entry. The last test sets ddlife.fix.lat to 0 and clears it
 * in a finally block.
 */
package com.taldario.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.taldario.Screens;
import com.taldario.android.compatible.R;
import com.taldario.ddlife.activity.route.CarActivity;
import com.taldario.ddlife.activity.route.RouteSearchDetailAct;
import com.taldario.ddlife.activity.route.RouteSearchListActivity;
import com.taldario.ddlife.activity.route.TabRouteSearchActivity;
import com.taldario.ddlife.activity.route.TexiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Taxi and driving, through the route screen's tabs: the distance and the taxi price between two
 * places, the route's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiCarTest {

	@Test
	public void taxiPriceAndStepsBetweenTwoPlaces() {
		Activity bus = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.click(bus, R.id.auto_but);
		Activity taxi = Screens.follow(bus);
		assertEquals(TexiActivity.class, taxi.getClass());
		Screens.type(taxi, R.id.etStart, "西单");
		Screens.type(taxi, R.id.etEnd, "国贸");
		Screens.click(taxi, R.id.btn);
		Activity list = Screens.follow(taxi);
		assertEquals(RouteSearchListActivity.class, list.getClass());
		String shown = Screens.text(list);
		assertTrue(shown, shown.contains("出租车路线") && shown.contains("西单 -> 国贸"));
		// The backslash is escaped, so the list must show a literal 公里\打车约 between the distance
		// and the price.
		assertTrue(shown, shown.contains("公里\\打车约"));

		// the list's first row is its header
		Screens.clickItem((ListView) list.findViewById(R.id.route_search_list1), 1);
		// The row click starts TabRouteSearchActivity; only its recorded Intent is read, so its
		// extras can be reused below.
		Intent tabs = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(TabRouteSearchActivity.class.getName(), tabs.getComponent().getClassName());
		// Robolectric's TabHost starts no tab content, so the tab (RouteSearchDetailAct) opens with
		// the Intent TabRouteSearchActivity gives its first tab, before its host as on a device
		Intent tab = new Intent(list, RouteSearchDetailAct.class).putExtras(tabs).putExtra("line", 0);
		Activity detail = Screens.print(Screens.open(RouteSearchDetailAct.class, tab));
		String steps = Screens.text(detail);
		assertTrue(steps, steps.contains("车程：9.8公里") && steps.contains("打车约29元"));
		assertTrue(steps, steps.contains("向东直行约9.7公里"));

		// The host is opened afterwards with the same Intent, to check that one click on btnColl
		// turns its label to 已收藏过.
		Activity host = Screens.print(Screens.open(TabRouteSearchActivity.class, tabs));
		Screens.click(host, R.id.btnColl);
		assertEquals("已收藏过", ((Button) host.findViewById(R.id.btnColl)).getText().toString());
	}

	@Test
	public void drivingDistanceAndAnEmptyEndIsRefused() {
		Activity bus = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		Screens.click(bus, R.id.car_but);
		Activity car = Screens.follow(bus);
		assertEquals(CarActivity.class, car.getClass());
		Screens.type(car, R.id.etStart, "王府井");
		// With an empty end the button must start nothing, so getNextStartedActivity returns null.
		Screens.type(car, R.id.etEnd, "");
		Screens.click(car, R.id.btn);
		assertEquals(null, org.robolectric.Shadows.shadowOf(car).getNextStartedActivity());

		// 中关村 names an area and a shop: the start (one candidate) and then the end are picked
		Screens.type(car, R.id.etEnd, "中关村");
		Screens.click(car, R.id.btn);
		// Each pick answers the dialog open at that moment, so the start's dialog is answered
		// before the end's.
		RouteScreens.pickInDialog(1);
		RouteScreens.pickInDialog(2);
		Activity list = Screens.follow(car);
		String shown = Screens.text(list);
		// The spaced full-width colon after 车程 must appear as shown.
		assertTrue(shown, shown.contains("自驾车路线") && shown.contains("王府井 -> 中关村") && shown.contains("车程 ： "));
	}

	@Test
	public void theHistoryIconsLeaveNoReceiverBehind() {
		Activity bus = RouteScreens.fromGrid(RouteScreens.home(10), 0);
		// Counted before the driving screen exists, so a receiver that startright or endright
		// registers and leaves after destroy raises the count.
		int before = historyReceivers(bus);
		Screens.click(bus, R.id.car_but);
		// Built through a controller rather than followed, so the test can drive pause, stop and
		// destroy itself.
		ActivityController<CarActivity> car = Robolectric.buildActivity(CarActivity.class,
				org.robolectric.Shadows.shadowOf(bus).getNextStartedActivity()).setup();
		Screens.click(car.get(), R.id.startright);
		Screens.click(car.get(), R.id.endright);
		car.pause().stop().destroy();
		assertEquals(before, historyReceivers(bus));
	}

	@Test
	public void closingTheDrivingScreenWithoutAFixEndsItsPolling() throws InterruptedException {
		// Latitude 0 is set before the screen is built; finally clears it even when an assertion
		// fails.
		System.setProperty("ddlife.fix.lat", "0");
		try {
			Intent intent = new Intent(RouteScreens.home(10), CarActivity.class);
			// Threads alive beforehand are remembered, so only threads the screen created are
			// checked.
			java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
			Robolectric.buildActivity(CarActivity.class, intent).setup().pause().stop().destroy();
			// Gives a cancelled timer's thread time to end before the threads are listed again.
			Thread.sleep(200);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A new thread whose name starts with Timer-, the default name of a
				// java.util.Timer thread, fails the test.
				assertTrue(t.getName(), before.contains(t) || !t.getName().startsWith("Timer-"));
			}
		} finally {
			System.clearProperty("ddlife.fix.lat");
		}
	}

	/**
	 * Asks Robolectric's application shadow for the receivers matching the RouteSearchAct action.
	 */
	private static int historyReceivers(Activity activity) {
		return org.robolectric.Shadows.shadowOf(activity.getApplication())
				.getReceiversForIntent(new Intent("com.taldario.activity.route.RouteSearchAct")).size();
	}
}
