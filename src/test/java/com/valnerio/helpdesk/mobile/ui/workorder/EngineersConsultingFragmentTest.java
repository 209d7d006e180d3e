/*
 * Replies to tickets from the ticket screen, with the server's stored state as the check of what
 * was sent. A text reply is public or private according to the lock button and the engineer's
 * permissions. A new ticket is taken by the replier and leaves the pending view. Attachments come
 * from the gallery, the camera or a voice note. Each is uploaded and then downloaded again from
 * the server for a byte-for-byte compare. A refused upload shows a resend button that succeeds
 * once the app has fetched a new token. A comment posted from outside shows while the ticket is
 * open. Gallery answers go through MediaStoreImages, a provider that maps ids to file paths.
 * Recording goes through the AmrRecorder shadow, which leaves a real file behind.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrivia.cometd.chat.android.client.ChatBayeuxClient;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.TicketLog;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Replying to a ticket (text, public or private by the lock; gallery image, camera photo and
 * voice note through the Qiniu upload; a failed upload sent again) and comments of others arriving
 * while the ticket is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ServiceBindingShadow.class, EngineersConsultingFragmentTest.AmrRecorder.class })
public class EngineersConsultingFragmentTest {

	// Attachment downloads are fetched from this base address followed by the stored content URL.
	private static final String HOST = "http://acme.helpdesk.example";

	@Test
	public void textReplyIsSentPublicOrPrivateAsTheLockSays() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "VPN 无法登录");
		EditText input = (EditText) ticket.findViewById(R.id.edit_user_comment);
		// A new reply starts public.
		assertEquals("公开回复", input.getHint().toString());

		reply(driver, ticket, "请重新安装 VPN 客户端");
		// The reply was stored on ticket 305, the ticket with that title, with its open flag true.
		assertEquals(Boolean.TRUE, comment(driver, 305, "请重新安装 VPN 客户端").get("open"));

		// One tap of the lock switches to a private reply, which is stored with open false.
		ticket.findViewById(R.id.btn_chat_lock).performClick();
		assertEquals("私密回复（客户不可见）", input.getHint().toString());
		reply(driver, ticket, "客户账号已过期，已提交续期");
		assertEquals(Boolean.FALSE, comment(driver, 305, "客户账号已过期，已提交续期").get("open"));

		ticket.findViewById(R.id.btn_chat_lock).performClick();
		assertEquals("公开回复", input.getHint().toString());

		// Opened again, the replies come from the server and show as sent.
		ticket.finish();
		WorkorderConsultionActivity again = TicketScreens.openTicket(driver, "我的工单", "VPN 无法登录");
		ListView conversation = (ListView) again.findViewById(R.id.mListView);
		driver.waitUntil(() -> sent(conversation, "请重新安装 VPN 客户端") && sent(conversation, "客户账号已过期，已提交续期"));
	}

	@Test
	public void replyToANewTicketTellsItIsTakenAndTheListReloadsOnReturn() throws Exception {
		AppDriver driver = new AppDriver();
		Activity main = TicketScreens.launch(driver);
		CustomerServiceEventListActivity list = TicketScreens.openView(driver, main, "待响应的工单");
		ListView tickets = TicketScreens.list(list, R.id.listview_content_event_list);
		driver.waitUntil(() -> TicketScreens.position(tickets, "新员工邮箱开通") >= 0);
		TicketScreens.tap(tickets, TicketScreens.position(tickets, "新员工邮箱开通"));
		WorkorderConsultionActivity ticket = driver.waitFor(WorkorderConsultionActivity.class);
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		driver.waitUntil(() -> WorkorderConsultionActivityTest.shown(conversation, "新员工邮箱开通，请尽快处理。"));

		((EditText) ticket.findViewById(R.id.edit_user_comment)).setText("邮箱已开通，初始密码已发到您手机");
		ticket.findViewById(R.id.btn_chat_send).performClick();
		// Replying to a ticket from the pending view tells the engineer it will be assigned to
		// them.
		driver.waitUntil(() -> AppDriver.texts(ticket).contains("回复后工单将分派给您"));
		driver.waitUntil(() -> sent(conversation, "邮箱已开通，初始密码已发到您手机"));

		// Back finishes the ticket screen; its result is passed to the list, which reloads, and
		// the taken ticket leaves the pending view.
		ticket.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ticket.isFinishing());
		AppDriver.returnResult(list, ticket);
		driver.waitUntil(() -> TicketScreens.position(tickets, "新员工邮箱开通") < 0);
	}

	@Test
	public void galleryImageCameraPhotoAndVoiceNoteAreUploadedAndSentWithTheReply() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "Outlook 无法同步");
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);

		File picked = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"outlook-error.jpg"));
		pickFromGallery(ticket, picked);
		Map<String, Object> image = sentAttachment(driver, conversation, 309, "outlook-error.jpg");
		assertEquals("image/jpeg", image.get("contentType"));
		// The bytes served for the stored attachment must equal the picked file.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), download((String) image.get("contentUrl")));

		ticket.findViewById(R.id.btn_chat_add).performClick();
		ticket.findViewById(R.id.tv_camera).performClick();
		// The camera intent names where the photo must be written; the test writes a JPEG there
		// before answering with success and no data.
		Intent camera = startedForResult(ticket, MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(ticket).receiveResult(camera, Activity.RESULT_OK, null);
		Map<String, Object> shot = sentAttachment(driver, conversation, 309, photo.getName());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), download((String) shot.get("contentUrl")));

		// Hold to talk for a little over two seconds, then let go on the button.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ticket.findViewById(R.id.btn_chat_voice).performClick();
		View speak = ticket.findViewById(R.id.btn_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		// Down and up share one down time, 2.2 s of real time apart, so the recording spans that
		// long; at 20 ms per frame about 110 frames are written.
		long down = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		long letGo = System.currentTimeMillis() + 2200;
		driver.waitUntil(() -> System.currentTimeMillis() > letGo);
		speak.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		// The recorder shadow keeps the path of the file it wrote on stop.
		File recording = new File(AmrRecorder.last);
		Map<String, Object> voice = sentAttachment(driver, conversation, 309, recording.getName());
		assertEquals("audio/amr", voice.get("contentType"));
		assertArrayEquals(Files.readAllBytes(recording.toPath()), download((String) voice.get("contentUrl")));
	}

	@Test
	public void uploadRefusedForAStaleTokenShowsFailedAndIsSentAgain() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "网络很慢");
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		// An upload token left from an earlier session, which the storage service no longer takes.
		String stale = "helpdesk:c3RhbGU=:eyJzY29wZSI6ImhlbHBkZXNrIiwiZGVhZGxpbmUiOjE3MDAwMDAwMDB9";
		// The stored token is what the upload uses, so the first upload is refused.
		SharedPreferencesUtils.setParam(ticket, "qiniu_token", stale);

		File picked = jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"speedtest.jpg"));
		pickFromGallery(ticket, picked);
		// The resend button only shows once the upload has failed.
		driver.waitUntil(() -> resend(conversation, "speedtest.jpg") != null);
		assertTrue(AppDriver.texts(ticket).contains("获取上传凭证失败"));
		// The app stores a new token after the failure; getParam with the stale default treats a
		// missing value as unchanged.
		driver.waitUntil(() -> !stale.equals(SharedPreferencesUtils.getParam(ticket, "qiniu_token", stale)));

		resend(conversation, "speedtest.jpg").performClick();
		// The resent image is stored on ticket 311, the ticket with that title.
		Map<String, Object> image = sentAttachment(driver, conversation, 311, "speedtest.jpg");
		assertArrayEquals(Files.readAllBytes(picked.toPath()), download((String) image.get("contentUrl")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void lockOffersOnlyTheReplyKindThePermissionsAllow() throws Exception {
		AppDriver driver = new AppDriver();
		Map<String, Object> engineer = null;
		// User 101 is the signed-in engineer; the test fails with a null pointer if the seed lacks
		// it.
		for (Map<String, Object> user : driver.server.getState().all("users")) {
			if (String.valueOf(user.get("id")).equals("101")) {
				engineer = user;
			}
		}
		// The original list is put back in finally, so an assertion failure does not leave the
		// driver's state changed.
		Object permissions = engineer.get("permissions");
		try {
			// A copy is edited so the original permission list stays intact for the restore.
			List<String> publicOnly = new ArrayList<String>((List<String>) permissions);
			publicOnly.remove("ticket_private_reply");
			engineer.put("permissions", publicOnly);
			WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "VPN 无法登录");
			EditText input = (EditText) ticket.findViewById(R.id.edit_user_comment);
			// Without private-reply permission the lock cannot switch, so the hint stays public
			// after a tap.
			assertEquals("公开回复", input.getHint().toString());
			ticket.findViewById(R.id.btn_chat_lock).performClick();
			assertEquals("公开回复", input.getHint().toString());

			List<String> privateOnly = new ArrayList<String>((List<String>) permissions);
			privateOnly.remove("ticket_public_reply");
			engineer.put("permissions", privateOnly);
			ticket = TicketScreens.openTicket(driver, "我的工单", "VPN 无法登录");
			input = (EditText) ticket.findViewById(R.id.edit_user_comment);
			// Without public-reply permission the reply starts private and stays private after a
			// tap.
			assertEquals("私密回复（客户不可见）", input.getHint().toString());
			ticket.findViewById(R.id.btn_chat_lock).performClick();
			assertEquals("私密回复（客户不可见）", input.getHint().toString());
		} finally {
			engineer.put("permissions", permissions);
		}
	}

	@Test
	public void commentPostedBySomeoneElseArrivesWhileTheTicketIsOpen() throws Exception {
		AppDriver driver = new AppDriver();
		// The app's own join message comes back on the ticket channel once it listens there.
		final List<String> channels = new CopyOnWriteArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra("message");
				// Only non-empty messages are kept.
				if (message != null && !message.isEmpty()) {
					channels.add(message);
				}
			}
		}, new IntentFilter(ChatBayeuxClient.BAYEUX_BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "会议室投影仪不亮");
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		driver.waitUntil(() -> channels.toString().contains("/provider/1/ticket/306"));
		// The row count before the post lets the test check that exactly one row was added, at
		// that index.
		int before = TicketScreens.rows(conversation).size();

		// The customer posts through the comment API, so the app learns of the comment only
		// through the ticket's channel.
		OtherVersions.post("customer@acme.example", "secret2", "/api/ticket_comment.json", "comment=" + URLEncoder.encode(
				new JSONObject().put("ticket", new JSONObject().put("id", 306)).put("content", "投影仪换了线也不亮").toString(),
				"UTF-8"));
		driver.waitUntil(() -> WorkorderConsultionActivityTest.shown(conversation, "投影仪换了线也不亮"));
		assertEquals(before + 1, TicketScreens.rows(conversation).size());
		List<String> last = TicketScreens.rows(conversation).get(before);
		assertEquals("李客户", last.get(0));
		assertEquals("投影仪换了线也不亮", last.get(last.size() - 1));
	}

	/** Types the text, sends it and waits until its row shows it as sent. */
	private static void reply(AppDriver driver, Activity ticket, String text) throws Exception {
		// Shared by replies on one screen; it waits for the row's sent status, not just the
		// server.
		final ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		((EditText) ticket.findViewById(R.id.edit_user_comment)).setText(text);
		ticket.findViewById(R.id.btn_chat_send).performClick();
		driver.waitUntil(() -> sent(conversation, text));
	}

	private static boolean sent(ListView conversation, String text) {
		for (List<String> row : TicketScreens.rows(conversation)) {
			// A row counts as sent when it holds both the text and the sent status text.
			if (row.contains(text) && row.contains("已发送")) {
				return true;
			}
		}
		return false;
	}

	/** Taps the picture entry and answers the gallery with the image, as the media store names it. */
	private static void pickFromGallery(Activity ticket, File image) {
		ticket.findViewById(R.id.btn_chat_add).performClick();
		ticket.findViewById(R.id.tv_picture).performClick();
		Intent pick = startedForResult(ticket, Intent.ACTION_PICK);
		// The pick intent must ask for images from the external media store.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri item = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(MediaStoreImages.add(image)));
		shadowOf(ticket).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
	}

	/** The intent the screen started for a result, taken off the list of started activities. */
	private static Intent startedForResult(Activity activity, String action) {
		// Takes the next activity started on the application, and fails if its action differs from
		// the expected one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** Waits until the reply carrying the file shows as sent; the attachment the server stored with it. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> sentAttachment(AppDriver driver, ListView conversation, int ticketId,
			final String fileName) throws Exception {
		// The row must exist and show the sent status; then the server's first comment of the
		// ticket whose first attachment has that name is returned.
		driver.waitUntil(() -> row(conversation, fileName) != null && AppDriver.texts(row(conversation, fileName)).contains("已发送"));
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			List<Map<String, Object>> attachments = (List<Map<String, Object>>) comment.get("attachments");
			if (String.valueOf(comment.get("ticketId")).equals(String.valueOf(ticketId)) && attachments != null
					&& !attachments.isEmpty() && fileName.equals(attachments.get(0).get("fileName"))) {
				return attachments.get(0);
			}
		}
		// Reached when the row showed as sent but no stored comment carries the file.
		throw new AssertionError("the server holds no reply with " + fileName);
	}

	/** The resend button of the reply carrying the file, when it shows. */
	private static View resend(ListView conversation, String fileName) {
		View row = row(conversation, fileName);
		// Returns null when the row is missing, has no resend button, or the button is hidden, so
		// callers can wait on it.
		View button = row == null ? null : row.findViewById(R.id.send_fail_resend);
		return button != null && button.getVisibility() == View.VISIBLE ? button : null;
	}

	/** The row, as the list shows it, of the reply that carries the file (images show no file name). */
	private static View row(ListView conversation, String fileName) {
		for (int i = 0; i < conversation.getAdapter().getCount(); i++) {
			Object item = conversation.getAdapter().getItem(i);
			// Rows are matched by their adapter item, since image rows show no file name; only
			// ticket logs holding a comment are checked, by their first attachment.
			if (item instanceof TicketLog && ((TicketLog) item).getTicketComment() != null) {
				List<Attachment> attachments = ((TicketLog) item).getTicketComment().getAttachments();
				if (!attachments.isEmpty() && fileName.equals(attachments.get(0).getFileName())) {
					return conversation.getAdapter().getView(i, null, conversation);
				}
			}
		}
		return null;
	}

	/** The reply with the text as the server stored it for the ticket. */
	private static Map<String, Object> comment(AppDriver driver, int ticketId, String content) {
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			if (String.valueOf(comment.get("ticketId")).equals(String.valueOf(ticketId)) && content.equals(comment.get("content"))) {
				return comment;
			}
		}
		throw new AssertionError("the server holds no reply " + content);
	}

	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		// A 40 by 30 RGB image with one red pixel, written as a real JPEG so the app can read and
		// upload it.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private static byte[] download(String contentUrl) throws Exception {
		// The stream is closed after all bytes are read.
		try (InputStream in = new URL(HOST + "/api/attachment/" + contentUrl).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The device's media store as far as the gallery answer needs it: an image row whose DATA
	 * column holds the file path.
	 */
	public static class MediaStoreImages extends ContentProvider {
		/**
		 * The path map and the counter are static, so ids keep growing across calls and never
		 * repeat within a run.
		 */
		private static final Map<Long, String> PATHS = new HashMap<Long, String>();
		private static long next = 1;

		static long add(File image) {
			// Each call registers the provider under the media store's authority, so the app's
			// query of the picked URI reaches it.
			Robolectric.buildContentProvider(MediaStoreImages.class).create(MediaStore.AUTHORITY);
			PATHS.put(next, image.getAbsolutePath());
			return next++;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			// The id is the URI's last segment; an unknown id gives an empty cursor, and a
			// non-numeric one throws.
			long id = Long.parseLong(uri.getLastPathSegment());
			if (PATHS.containsKey(id)) {
				cursor.addRow(new Object[] { id, PATHS.get(id) });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every row is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * The device's recorder: Robolectric's keeps only the settings, this one also leaves an AMR-NB
	 * file (silent 20 ms frames for the time recorded) where the app asked for it, as the device does.
	 */
	@Implements(MediaRecorder.class)
	public static class AmrRecorder extends ShadowMediaRecorder {
		/**
		 * Path of the file written by the latest stop, read by the voice test.
		 */
		static String last;
		private long started;

		@Override
		@Implementation
		protected void start() {
			super.start();
			// Start time in wall-clock milliseconds, the same clock the test waits on.
			started = System.currentTimeMillis();
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			// The file goes to the output path the app set on the recorder.
			last = getOutputPath();
			try (OutputStream out = new FileOutputStream(last)) {
				out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
				// One 32-byte frame, the byte 0x3c and 31 zeros, is written per 20 ms elapsed;
				// 2200 ms gives 110 frames, 3526 bytes with the 6-byte header.
				for (long t = started; t < System.currentTimeMillis(); t += 20) {
					out.write(0x3c);
					out.write(new byte[31]);
				}
			} catch (Exception e) {
				// Any write failure stops the recording with an unchecked exception.
				throw new IllegalStateException(e);
			}
		}
	}
}
