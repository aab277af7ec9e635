package com.taldario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taldario.Screens;
import com.taldario.ddlife.util.AndroidUtil;
import com.taldario.stubserver.PushServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A dropped push connection is made again after the service's retry delay; a message the server
 * sends again is not shown twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReconnectTest {

	@Test
	public void droppedConnectionIsMadeAgain() {
		PushService service = PushTest.startApp();
		String device = AndroidUtil.getPrimaryKey(RuntimeEnvironment.getApplication());
		PushServer.start().queue(device, "m1", "地铁2号线晚间加开班次", "search://buslinedetail.do?searchStr=地铁2号线");
		assertEquals(1, PushTest.awaitNotifications(1).size());

		PushServer.start().stop();
		Screens.settle();
		PushServer.start();
		// the first drop is retried after 10 s
		Screens.wait(Duration.ofSeconds(11));
		PushServer.start().queue(device, "m1", "地铁2号线晚间加开班次", "search://buslinedetail.do?searchStr=地铁2号线");
		PushServer.start().queue(device, "m2", "1路改道", "search://buslinedetail.do?searchStr=1路");
		assertEquals(2, PushTest.awaitNotifications(2).size());
		Screens.settle();
		assertEquals(2, PushTest.notifications().size());
		assertFalse(service.isNewMessage("m2"));
	}
}
