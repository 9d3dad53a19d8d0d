/*
 * Starts MessageService with polling switched on or off through the "sendmessage" preference, then
 * inspects its MessageThread threads. pollers() takes a snapshot of live threads. Each test
 * subtracts the set taken before it starts, because threads from earlier tests stay alive.
 */
package com.hx.ecity.activity;

import static com.hx.ecity.activity.UiPoll.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hx.ecity.util.HXCookie;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
	private HXCookie cookie;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.ensureStarted();
	}

	@Before
	public void prefs() {
		// Wraps the same "hxCookie" preferences the app reads, so the flag set by a test reaches
		// the service.
		cookie = new HXCookie(RuntimeEnvironment.getApplication().getSharedPreferences("hxCookie", Context.MODE_PRIVATE));
	}

	/** The service's polling threads alive now (those of earlier tests sleep on after their service stopped). */
	private static Set<Thread> pollers() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof MessageService.MessageThread && t.isAlive()).collect(Collectors.toSet());
	}

	@Test
	public void failedPollWaitsForTheNextCycle() throws Exception {
		cookie.putString("sendmessage", "1");
		Set<Thread> before = pollers();
		StubServer.down = true;
		ServiceController<MessageService> service = null;
		try {
			service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
			Set<Thread> started = pollers();
			started.removeAll(before);
			// If no new poller has started, next() throws NoSuchElementException and the test
			// fails.
			Thread poller = started.iterator().next();
			// TIMED_WAITING means the poller went into a timed wait after the failed request
			// rather than ending.
			waitFor(() -> poller.getState() == Thread.State.TIMED_WAITING);
		} finally {
			StubServer.down = false;
			if (service != null) {
				service.destroy();
			}
		}
	}

	@Test
	public void secondStartKeepsOnePollingThread() {
		cookie.putString("sendmessage", "0");
		Set<Thread> before = pollers();
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		Set<Thread> started = pollers();
		started.removeAll(before);
		service.destroy();
		assertEquals(1, started.size());
	}
}
