package com.taldario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.ddlife.activity.line.BusLineDetailActivity;
import com.taldario.ddlife.activity.near.UsuNearStationActivity;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.framework.util.DdUtil;
import com.taldario.stubserver.PushServer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The push channel, from the app's start: LogoActivity starts PushService, which connects to the
 * push stand-in, reports the device, stores each new message and shows it as a notification that
 * opens the screen the message names; an opened message is reported and, once the server finishes
 * it, dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Opens the launcher and runs the service it starts, with the Intent it starts it with. */
	static PushService startApp() {
		Application app = RuntimeEnvironment.getApplication();
		Screens.open(LogoActivity.class, new Intent());
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
			assertNotNull("LogoActivity started no PushService", started);
		} while (!PushService.class.getName().equals(started.getComponent().getClassName()));
		PushService service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
		Screens.settle();
		return service;
	}

	static List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Waits until count notifications show, at most a few seconds. */
	static List<Notification> awaitNotifications(int count) {
		for (int i = 0; i < 20 && notifications().size() < count; i++) {
			Screens.settle();
		}
		return notifications();
	}

	@Test
	public void queuedMessageIsStoredShownAndOpensItsScreen() throws Exception {
		PushService service = startApp();
		Application app = RuntimeEnvironment.getApplication();
		String device = AndroidUtil.getPrimaryKey(app);
		assertTrue(PushServer.start().tokens.toString(), PushServer.start().tokens.containsKey(device));
		assertEquals(1, DdUtil.readPreferencesInt(app, "tijaoSuccess", 0));

		PushServer.start().queue(device, "m1", "1路的站点和首末班时间", "search://buslinedetail.do?searchStr=1路");
		List<Notification> shown = awaitNotifications(1);
		assertEquals(1, shown.size());
		Screens.settle();
		assertFalse(service.isNewMessage("m1"));
		Notification n = shown.get(0);
		assertEquals("1路的站点和首末班时间", shadowOf(n).getContentText());

		n.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BusLineDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1路", open.getStringExtra("searchStr"));

		// told that m1 was opened, the service reports it; the server finishes it and the app drops it
		PushService.openMessage(app, "m1");
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		// (the app's SqlQueryHelper shares one database object between threads: no queries while
		// the push thread writes)
		for (int i = 0; i < 20 && PushServer.start().opened.get(device) == null; i++) {
			Screens.settle();
		}
		assertTrue(PushServer.start().opened.get(device).contains("m1"));
		Screens.settle();
		assertTrue(service.isNewMessage("m1"));

		// a nearby-stations link without a position opens at the service's last fix (天安门)
		Screens.wait(Duration.ofSeconds(20));
		PushServer.start().queue(device, "m2", "附近的公交站", "search://nearstatsearch.do?");
		n = awaitNotifications(2).get(1);
		open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(UsuNearStationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(39.9087, Double.parseDouble(open.getStringExtra("px")), 0.001);
		assertEquals(116.3975, Double.parseDouble(open.getStringExtra("py")), 0.001);

		// a later message for the same screen as m1 opens its own line, not m1's
		Screens.wait(Duration.ofSeconds(20));
		PushServer.start().queue(device, "m3", "71路的站点和首末班时间", "search://buslinedetail.do?searchStr=71路");
		awaitNotifications(3).get(2).contentIntent.send();
		open = shadowOf(app).getNextStartedActivity();
		assertEquals(BusLineDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("71路", open.getStringExtra("searchStr"));
	}
}
