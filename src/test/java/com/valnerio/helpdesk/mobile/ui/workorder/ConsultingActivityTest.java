/*
 * Exercises the customer chat for a ticket in two ways: as its own activity and as a fragment
 * inside a host activity. Both paths share replies(), which sends a text reply, sends an image
 * reply picked from the gallery, and then has the customer post a comment from outside the app.
 * The test collects the chat service's broadcasts to know when the screen listens on the ticket's
 * channel. It reads results from the driver's server state, through lookups that match ticket ids
 * as strings. Only the activity test also drives the overflow menu: it opens the customer
 * properties and toggles the star on and off.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixrivia.cometd.chat.android.client.ChatBayeuxClient;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.FragmentHost;
import com.valnerio.helpdesk.testing.Lists;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.SignedIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The customer-chat screen of a ticket, and its fragment: the ticket's comments, a text reply, an
 * image reply through the upload path, comments of others arriving live, and the menu's customer
 * properties and star.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class ConsultingActivityTest {

	@Test
	public void commentsRepliesLiveCommentsAndTheMenu() throws Exception {
		AppDriver driver = SignedIn.launched();
		// Registered before the screen starts, so the join message sent when it subscribes is not
		// missed.
		List<String> channel = channelMessages();
		ConsultingActivity chat = (ConsultingActivity) driver.start(ConsultingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConsultingActivity.class).putExtra("ticket", ticket(312)));
		ListView comments = (ListView) chat.findViewById(R.id.mListView);
		driver.waitUntil(() -> Lists.row(comments, "键盘按键失灵，请尽快处理。") >= 0);

		replies(driver, chat, 312, channel);

		// The overflow item opens the provider's sub-menu: customer properties (1) and the star (2).
		Window window = chat.getWindow();
		assertTrue(window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.consultion_overflow, 0));
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
		// Choosing item 1 started the customer properties screen, carrying the same ticket with
		// its requester.
		Intent customer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EngineersCustomerProperties.class.getName(), customer.getComponent().getClassName());
		assertEquals("李客户", ((Ticket) customer.getSerializableExtra("ticket")).getRequester().getName());

		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0);
		// Starring adds the signed-in engineer's id 101 to the ticket's subscribers and shows a
		// success message.
		driver.waitUntil(() -> starredBy(driver, 312).contains("101") && AppDriver.texts(chat).contains("操作成功!"));
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.consultion_overflow, 0);
		// The overflow is opened again and item 2 chosen a second time, which must remove the
		// star, leaving no subscribers.
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 2, 0);
		driver.waitUntil(() -> starredBy(driver, 312).isEmpty());
	}

	@Test
	public void fragmentHostedWithATicketDoesTheSame() throws Exception {
		AppDriver driver = SignedIn.launched();
		List<String> channel = channelMessages();
		Activity host = driver.start(FragmentHost.class,
				FragmentHost.intent(RuntimeEnvironment.getApplication(), ConsultingFragment.class).putExtra("ticket", ticket(313)));
		ListView comments = (ListView) host.findViewById(R.id.mListView);
		driver.waitUntil(() -> Lists.row(comments, "共享盘无法访问，请尽快处理。") >= 0);
		replies(driver, host, 313, channel);
	}

	/** Sends a text and an image, then a comment of the customer arrives while the screen is open. */
	static void replies(AppDriver driver, Activity chat, int ticket, List<String> channel) throws Exception {
		// The steps run in order: text reply, then image reply, then the channel check, then the
		// outside comment. Each waits for the server before the next starts.
		ListView comments = (ListView) chat.findViewById(R.id.mListView);
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("请换一个键盘试试");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// Rows are drawn again while the reply is in flight, and the count at the end must still
		// find it stored once.
		redraw(comments);
		driver.waitUntil(() -> comment(driver, ticket, "请换一个键盘试试") != null);

		// A small file that starts like a PNG file is enough, since only its name is checked on
		// the server.
		File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "keyboard.png");
		image.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		chat.findViewById(R.id.btn_chat_add).performClick();
		chat.findViewById(R.id.tv_picture).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Uri item = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				String.valueOf(EngineersConsultingFragmentTest.MediaStoreImages.add(image)));
		// Delivers the gallery's answer to the screen as if the user had picked the image.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
		redraw(comments);
		driver.waitUntil(() -> attachment(driver, ticket) != null);
		assertEquals("keyboard.png", attachment(driver, ticket).get("fileName"));

		// The screen's own join message comes back once it listens on the ticket's channel.
		driver.waitUntil(() -> channel.toString().contains("/provider/1/ticket/" + ticket));
		String text = "换了键盘还是不行";
		// The customer posts straight to the comment API, with the JSON comment form-encoded in
		// the comment field.
		OtherVersions.post("customer@acme.example", "secret2", "/api/ticket_comment.json", "comment=" + URLEncoder.encode(
				new JSONObject().put("ticket", new JSONObject().put("id", ticket)).put("content", text).toString(), "UTF-8"));
		driver.waitUntil(() -> Lists.row(comments, text) >= 0);
		// Each reply was posted once, though its row was drawn again while it was on its way.
		assertEquals(1, count(driver, ticket, "请换一个键盘试试"));
		// An empty content makes count() count comments with attachments, so the image reply was
		// also stored only once.
		assertEquals(1, count(driver, ticket, ""));
	}

	/** Draws every row of the list twice, as a layout pass and a scroll would, before any answer is handled. */
	private static void redraw(ListView list) {
		// Position is i modulo the count, so with 3 rows positions 0,1,2,0,1,2 are drawn; with no
		// rows the loop does not run.
		for (int i = 0; i < 2 * list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i % list.getAdapter().getCount(), null, list);
		}
	}

	/** The messages the chat service hands on from the channels it listens on. */
	private static List<String> channelMessages() {
		// A copy-on-write list lets the wait condition iterate it through toString while the
		// receiver adds messages.
		final List<String> messages = new CopyOnWriteArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without a message extra are ignored.
				if (intent.getStringExtra("message") != null) {
					messages.add(intent.getStringExtra("message"));
				}
			}
		}, new IntentFilter(ChatBayeuxClient.BAYEUX_BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
		return messages;
	}

	/** An open ticket of customer 李客户, as the ticket list hands it on. */
	static Ticket ticket(int id) {
		// The ticket number is the id minus 300, so ticket 312 gets number "12".
		return new Gson().fromJson("{\"id\":" + id + ",\"no\":\"" + (id - 300) + "\",\"status\":\"open\","
				+ "\"requester\":{\"id\":102,\"name\":\"李客户\",\"email\":\"customer@acme.example\"}}", Ticket.class);
	}

	@SuppressWarnings("unchecked")
	private static List<String> starredBy(AppDriver driver, int ticket) {
		// Ids are compared as strings because stored numbers may be of a different boxed type than
		// the int passed in.
		for (Map<String, Object> item : driver.server.getState().all("tickets")) {
			if (String.valueOf(item.get("id")).equals(String.valueOf(ticket))) {
				// A ticket without subscriber ids counts as having none; a missing ticket fails
				// the test instead.
				return item.get("subscriberIds") == null ? List.of() : (List<String>) item.get("subscriberIds");
			}
		}
		throw new AssertionError("no ticket " + ticket);
	}

	private static Map<String, Object> comment(AppDriver driver, int ticket, String content) {
		// Returns the first stored comment of the ticket with exactly that content, or null so
		// callers can wait for it.
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			if (String.valueOf(comment.get("ticketId")).equals(String.valueOf(ticket)) && content.equals(comment.get("content"))) {
				return comment;
			}
		}
		return null;
	}

	/** The ticket's stored comments of that content (those with attachments for ""). */
	@SuppressWarnings("unchecked")
	private static int count(AppDriver driver, int ticket, String content) {
		int count = 0;
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			List<Object> attachments = (List<Object>) comment.get("attachments");
			if (String.valueOf(comment.get("ticketId")).equals(String.valueOf(ticket)) && (content.isEmpty()
					? attachments != null && !attachments.isEmpty() : content.equals(comment.get("content")))) {
				count++;
			}
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> attachment(AppDriver driver, int ticket) {
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			List<Map<String, Object>> attachments = (List<Map<String, Object>>) comment.get("attachments");
			if (String.valueOf(comment.get("ticketId")).equals(String.valueOf(ticket)) && attachments != null && !attachments.isEmpty()) {
				return attachments.get(0);
			}
		}
		return null;
	}
}
