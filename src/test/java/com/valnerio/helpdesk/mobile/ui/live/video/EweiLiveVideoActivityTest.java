/*
 * Simulates a push-delivered video call and checks what the call screen records on the server.
 * ring() gives the device a ringtone the shadow media player can play, then broadcasts the call
 * request as a push message and waits for the caller's name. last() reads the newest record in the
 * server's video call list. One test answers the call and then cancels it by push; the other hangs
 * up.
 */
package com.valnerio.helpdesk.mobile.ui.live.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.baidu.android.pushservice.PushConstants;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

/** A video call pushed to the engineer: the caller shows; answering or hanging up tells the server; a cancel push ends it. */
@RunWith(RobolectricTestRunner.class)
public class EweiLiveVideoActivityTest {

	/**
	 * The push payload for a call request from user 102, with P2P server and licence fields.
	 */
	private static final String CALL = "{\"type\":\"request_video_call\",\"requesterId\":\"102\","
			+ "\"p2p_server\":\"p2p.helpdesk.example\",\"p2p_license\":\"stub-license\"}";

	@Test
	public void answeredCallSendsTheP2pSessionAndEndsOnACancelPush() throws Exception {
		AppDriver driver = SignedIn.launched();
		EweiLiveVideoActivity call = ring(driver);
		call.findViewById(R.id.live_vidoe_answer).performClick();
		// The record only counts once its status is "accepted", not merely once it exists.
		driver.waitUntil(() -> last(driver) != null && "accepted".equals(last(driver).get("status")));
		assertEquals("102", String.valueOf(last(driver).get("requesterId")));
		// Answering must also send a P2P session to the server.
		assertNotNull(last(driver).get("session"));

		// A cancel message alone makes the call screen finish.
		push("{\"type\":\"cancel_video_call\"}");
		driver.waitUntil(call::isFinishing);
	}

	@Test
	public void hangingUpRejectsTheCall() throws Exception {
		AppDriver driver = SignedIn.launched();
		// The record before the call is kept so the wait below accepts only a new record, compared
		// by reference, even if an earlier one was already "rejected".
		Map<String, Object> before = last(driver);
		EweiLiveVideoActivity call = ring(driver);
		call.findViewById(R.id.live_vidoe_hang_up).performClick();
		driver.waitUntil(() -> last(driver) != before && "rejected".equals(last(driver).get("status")));
		assertEquals("102", String.valueOf(last(driver).get("requesterId")));
		assertEquals(true, call.isFinishing());
	}

	/** The call request arrives as a push message; the call screen rings and shows the caller. */
	private static EweiLiveVideoActivity ring(AppDriver driver) throws Exception {
		// The device's ringtone, as a phone has one.
		Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
		// Registers a ringtone URI in system settings and gives the shadow media player that
		// source with a duration of 3000 ms and no preparation delay. This lets the call screen
		// prepare and play the ringtone.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE,
				ringtone.toString());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		push(CALL);
		EweiLiveVideoActivity call = driver.waitFor(EweiLiveVideoActivity.class);
		// The screen must show the caller's name for requester 102 before the call is used.
		driver.waitUntil(() -> AppDriver.texts(call).contains("李客户"));
		return call;
	}

	private static void push(String message) {
		// The intent is limited to the app's own package and uses the push library's message
		// action, with the payload in the message-string extra.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, message));
	}

	private static Map<String, Object> last(AppDriver driver) {
		List<Map<String, Object>> calls = driver.server.getState().all("videoCalls");
		// Returns null when no call has been recorded yet.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}
}
