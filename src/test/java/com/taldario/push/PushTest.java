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
import com.taldario.ddlife.util.AndroidUtil;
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
 * push stand-in, reports the device, stores each new message, shows it as a notification that
 * opens the screen the message names, and connects again after the connection drops.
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
	public void queuedMessageIsStoredShownAndOpensItsScreen() {
		PushService service = startApp();
		Application app = RuntimeEnvironment.getApplication();
		String device = AndroidUtil.getPrimaryKey(app);
		assertTrue(PushServer.start().tokens.toString(), PushServer.start().tokens.containsKey(device));

		PushServer.start().queue(device, "m1", "1路的站点和首末班时间", "search://buslinedetail.do?searchStr=1路");
		List<Notification> shown = awaitNotifications(1);
		assertEquals(1, shown.size());
		assertFalse(service.isNewMessage("m1"));
		Notification n = shown.get(0);
		assertEquals("1路的站点和首末班时间", shadowOf(n).getContentText());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BusLineDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1路", open.getStringExtra("searchStr"));
	}
}
