/*
 * Opens a seeded ticket's conversation and taps each kind of attachment in turn, checking which
 * screen opens and which address it receives: a picture browser, a video player, an article
 * browser, and a voice note played in place. Rows are found by their shown text through
 * ConsultSessionHistoryTest.row and built fresh from the adapter, then their attachment view is
 * clicked. Robolectric shadows read back the video path and the web view's last loaded URL.
 * ShadowMediaPlayer is primed with the cache path so that the voice file can play.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.TicketLog;
import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Attachments in a conversation open: image, video, article card, voice note. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class MessageAttachmentsTest {

	/**
	 * The base of every attachment and article address the app is expected to use. download also
	 * fetches from it.
	 */
	private static final String HOST = "http://acme.helpdesk.example";

	@Test
	public void imageVideoArticleAndVoiceOpenFromTheConversation() throws Exception {
		AppDriver driver = new AppDriver();
		WorkorderConsultionActivity ticket = TicketScreens.openTicket(driver, "我的工单", "打印机脱机无法打印");
		ListView conversation = (ListView) ticket.findViewById(R.id.mListView);
		// The video row is the one waited for, as the sign that the conversation's rows have
		// loaded.
		driver.waitUntil(() -> ConsultSessionHistoryTest.row(conversation, "printer.mp4") >= 0);

		attachment(conversation, "重启过了，还是不行").findViewById(R.id.back_message_view).performClick();
		PicturesBrowseImageActivity picture = driver.waitFor(PicturesBrowseImageActivity.class);
		assertEquals(HOST + "/api/attachment/seed/printer.png", picture.getIntent().getStringExtra("imageUrl"));
		ImageView image = (ImageView) picture.findViewById(R.id.pictures_browse_image);
		// Checking the drawable's class name confirms that Picasso filled the image view, not just
		// that some drawable is there.
		driver.waitUntil(() -> image.getDrawable() != null
				&& image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

		attachment(conversation, "printer.mp4").findViewById(R.id.back_message_view).performClick();
		VideoPlayer video = driver.waitFor(VideoPlayer.class);
		assertEquals(HOST + "/api/attachment/seed/printer.mp4",
				shadowOf((VideoView) video.findViewById(R.id.video_player_view)).getVideoPath());

		// The article card's row text is the title and the summary joined by a newline, the way
		// the row shows it.
		View article = conversation.getAdapter().getView(ConsultSessionHistoryTest.row(conversation,
				"打印机脱机怎么办\n检查连接、重启打印服务、更新驱动三步排查"), null, conversation);
		article.findViewById(R.id.tv_message).performClick();
		ArticleDetailWebBrowserActivity browser = driver.waitFor(ArticleDetailWebBrowserActivity.class);
		assertEquals(HOST + "/question_701",
				shadowOf((WebView) browser.findViewById(R.id.article_detail_webview)).getLastLoadedUrl());

		// The voice note is fetched into the cache and played; its icon is selected while it plays.
		File cached = new File(new File(ticket.getCacheDir(), "voice"), "seed_voice.amr");
		// ShadowMediaPlayer plays only sources registered with it, so the cache path the app will
		// use is added first, with a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View voice = voiceNote(conversation);
		voice.performClick();
		ImageView icon = (ImageView) voice.findViewById(R.id.back_message_view);
		// The icon turns selected once playback has started.
		driver.waitUntil(icon::isSelected);
		// Compares the cached file byte for byte with a fresh download of the same attachment from
		// the server.
		assertArrayEquals(download("seed/voice.amr"), Files.readAllBytes(cached.toPath()));
	}

	/** The first attachment of the conversation row that shows the text. */
	private static View attachment(ListView conversation, String text) {
		// The row is built anew with no view to reuse, so it reflects the adapter's current data.
		View row = conversation.getAdapter().getView(ConsultSessionHistoryTest.row(conversation, text), null, conversation);
		return ((ViewGroup) row.findViewById(R.id.tv_attachment_list)).getChildAt(0);
	}

	/** The attachment of the conversation row that holds a voice note. */
	private static View voiceNote(ListView conversation) {
		// Scans adapter items rather than shown texts and picks the first comment whose first
		// attachment has the AMR audio content type. Other attachments of a comment are not
		// examined.
		for (int i = 0; i < conversation.getAdapter().getCount(); i++) {
			Object item = conversation.getAdapter().getItem(i);
			if (item instanceof TicketLog && ((TicketLog) item).getTicketComment() != null
					&& !((TicketLog) item).getTicketComment().getAttachments().isEmpty()
					&& "audio/amr".equals(((TicketLog) item).getTicketComment().getAttachments().get(0).getContentType())) {
				View row = conversation.getAdapter().getView(i, null, conversation);
				return ((ViewGroup) row.findViewById(R.id.tv_attachment_list)).getChildAt(0);
			}
		}
		// Fails the test when no comment carries a voice note.
		throw new AssertionError("no voice note in the conversation");
	}

	private static byte[] download(String contentUrl) throws Exception {
		// contentUrl is appended after the attachment path, and the whole response body is read
		// into memory.
		try (InputStream in = new URL(HOST + "/api/attachment/" + contentUrl).openStream()) {
			return in.readAllBytes();
		}
	}
}
