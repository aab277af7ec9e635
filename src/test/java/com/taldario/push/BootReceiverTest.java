/*
 * Sends the boot broadcast through the Robolectric application, then reads the started services
 * back from the shadow's queue in start order. Each getNextStartedService call removes the Intent
 * it returns, so the assertions also fix the order: the push service with ACTION_START first, then
 * the stamina service.
 */
package com.taldario.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.taldario.Screens;
import com.taldario.ddlife.activity.newedition.service.AspirineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's boot broadcast reaches the receiver the manifest declares, which starts the push
 * service and the stamina service.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	@Test
	public void bootStartsPushAndAspirineServices() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Settling runs the queued main-looper work, so the receiver's service starts are in the
		// queue before it is read.
		Screens.settle();

		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		assertEquals(PushService.ACTION_START, push.getAction());
		Intent aspirine = shadowOf(app).getNextStartedService();
		assertEquals(AspirineService.class.getName(), aspirine.getComponent().getClassName());
	}
}
