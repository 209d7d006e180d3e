/*
 * Starts the verification-code countdown through its static helper and checks that the started
 * intent resolves to a declared service. onHandleIntent then runs on a separate thread because it
 * blocks while counting. The test polls the broadcasts for 2.5 seconds, reading each new one as it
 * appears, then interrupts and joins the thread. In that window exactly the counts 59 and 58 must
 * have been seen.
 */
package com.valnerio.helpdesk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The verification-code countdown is a declared service that broadcasts 59, 58, ... once a second. */
@RunWith(RobolectricTestRunner.class)
public class VerfCodeCountDownServiceTest {

	@Test
	public void broadcastsTheCountdownEverySecond() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		VerfCodeCountDownService.startCountDown(app);
		Intent started = shadowOf(app).getNextStartedService();
		// resolveService returns null when the manifest declares no service matching the intent.
		assertNotNull(app.getPackageManager().resolveService(started, 0));

		VerfCodeCountDownService service = Robolectric.buildIntentService(VerfCodeCountDownService.class, started)
				.create().get();
		Thread countdown = new Thread(() -> service.onHandleIntent(started));
		countdown.start();
		// the service sends one Intent object again with a new count, so each count is read as it is sent
		List<Integer> counts = new ArrayList<>();
		long end = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < end) {
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			if (sent.size() > counts.size()) {
				// Reads only the next unseen broadcast on each pass, so each count is captured
				// once, in order.
				Intent broadcast = sent.get(counts.size());
				assertEquals(VerfCodeCountDownService.ACTION_RESULT, broadcast.getAction());
				counts.add(broadcast.getIntExtra("countdown", -1));
			}
			Thread.sleep(50);
		}
		// Interrupting ends the countdown early; join waits for the thread so nothing broadcasts
		// after the test ends.
		countdown.interrupt();
		countdown.join();
		assertEquals(List.of(59, 58), counts);
	}
}
