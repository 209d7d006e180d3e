/*
 * Starts the shared HelpdeskServer and registers a receiver for ChatBayeuxClient's broadcast
 * action. It then creates and binds the service with a ConnectionHost that points at the server
 * and carries a join message for ticket channel 301. The test republishes a ticket comment on that
 * channel while idling the main looper. It collects each broadcast's "message" extra until one
 * whose data holds ticketCommentId arrives, or until 30 seconds pass. The finally block destroys
 * the service and removes the receiver, so a timeout or a failed parse leaves neither behind.
 */
package com.ixrivia.cometd.chat.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ixrivia.cometd.chat.android.client.message.CometdMessage;
import com.ixrivia.cometd.chat.android.client.message.ConnectionHost;
import com.ixrivia.cometd.chat.android.client.message.MessageData;
import com.valnerio.helpdesk.stubserver.HelpdeskServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds the chat service as the ticket consulting screen does, and checks that a message the
 * server publishes on the ticket channel comes back as the service's broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBayeuxClientTest {

	private static final String TICKET_CHANNEL = "/provider/1/ticket/301";

	@Test
	public void serverMessageOnJoinedTicketChannelIsBroadcast() throws Exception {
		HelpdeskServer server = HelpdeskServer.shared();
		Application app = RuntimeEnvironment.getApplication();

		final List<String> messages = new CopyOnWriteArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra("message");
				if (message != null) {
					messages.add(message);
				}
			}
		};
		// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside the app.
		app.registerReceiver(receiver, new IntentFilter(ChatBayeuxClient.BAYEUX_BROADCAST_ACTION),
				Context.RECEIVER_NOT_EXPORTED);

		ConnectionHost host = new ConnectionHost("127.0.0.1", String.valueOf(server.getPort()), "cometd");
		host.setPublicChannel("301");
		host.setJoinMessage(new CometdMessage<MessageData>("Android", "join",
				new MessageData("online", "7"), TICKET_CHANNEL));
		Intent intent = new Intent(app, ChatBayeuxClient.class).putExtra("Host", host);
		intent.putExtra("providerHost", "http://acme.helpdesk.example");

		ServiceController<ChatBayeuxClient> controller = Robolectric.buildService(ChatBayeuxClient.class, intent);
		ChatBayeuxClient service = controller.create().get();
		// create() runs only onCreate; onBind is then called directly with the intent that carries
		// the Host and providerHost extras.
		service.onBind(intent);

		Map<String, Object> comment = new HashMap<String, Object>();
		comment.put("type", "ticket_comment");
		comment.put("ticketCommentId", 42);

		// The service connects and joins on its own thread; until the subscription is in place
		// the server has no one to deliver to, so the comment is published again every half second.
		JSONObject received = null;
		long deadline = System.currentTimeMillis() + 30000;
		// Starting at 0 makes the first pass publish at once; after that, a publish happens at
		// most every 500 ms.
		long nextPublish = 0;
		try {
			while (received == null && System.currentTimeMillis() < deadline) {
				if (System.currentTimeMillis() >= nextPublish) {
					server.publish(TICKET_CHANNEL, comment);
					nextPublish = System.currentTimeMillis() + 500;
				}
				// Broadcasts are delivered through the main looper, so it is idled before each
				// look at the collected messages.
				shadowOf(Looper.getMainLooper()).idle();
				// Every collected message is parsed on each pass. Text that is not JSON makes
				// JSONObject throw and fails the test. Messages without data.ticketCommentId are
				// skipped.
				for (String message : messages) {
					JSONObject json = new JSONObject(message);
					JSONObject data = json.optJSONObject("data");
					if (data != null && data.has("ticketCommentId")) {
						received = json;
					}
				}
				// The short pause lets work off the main thread move on between passes without a
				// busy loop.
				Thread.sleep(50);
			}
		} finally {
			controller.destroy();
			app.unregisterReceiver(receiver);
		}

		// Each check reads the first broadcast matched above: it must have come on the ticket
		// channel with the published type and id unchanged.
		assertNotNull("no broadcast of the server's message within 30 s", received);
		assertEquals(TICKET_CHANNEL, received.getString("channel"));
		assertEquals("ticket_comment", received.getJSONObject("data").getString("type"));
		assertEquals(42, received.getJSONObject("data").getInt("ticketCommentId"));
	}
}
