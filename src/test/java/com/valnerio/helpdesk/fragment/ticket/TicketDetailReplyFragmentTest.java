/*
 * Hosts the ticket reply fragment for ticket 330 and waits for its comments to load. It then posts
 * a reply with a PNG attachment written to the cache directory. Finally it posts a comment as
 * another user over HTTP and waits for it to appear in the open list. stored reads ticket 330's
 * comments from the server state, and contents reads what the list holds. The test snapshots the
 * stored comments first and removes any later ones in finally.
 */
package com.valnerio.helpdesk.fragment.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** A ticket's comments: listed, a reply with a picture posted, another user's comment arriving live. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketDetailReplyFragmentTest {

	@Test
	public void commentsAreListedPostedAndFollowedLive() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		// before holds the maps as they are at the start; the finally block keeps those and
		// removes every other ticket 330 comment, even when follow fails.
		List<Map<String, Object>> before = stored(driver);
		try {
			follow(driver);
		} finally {
			// The ticket's conversation is left as other tests find it.
			driver.server.getState().all("ticketComments").removeIf(c -> "330".equals(String.valueOf(c.get("ticketId")))
					&& !before.contains(c));
		}
	}

	private static void follow(AppDriver driver) throws Exception {
		TicketDetailReplyFragment fragment = new TicketDetailReplyFragment();
		OtherVersions.Host host = OtherVersions.host(driver, new Intent(), fragment);
		fragment.updateTicketLogs("330", "open");
		ListView list = (ListView) host.findViewById(R.id.xlv_ticket_reply);
		driver.waitUntil(() -> contents(list).contains("打印机连不上，提示脱机"));
		// The list shows at most one page of 10 comments, so with 4 stored comments it holds 4 and
		// with 15 it holds 10.
		assertEquals(Math.min(10, stored(driver).size()), contents(list).size());

		TicketComment reply = new TicketComment();
		reply.content = "附上设置截图";
		reply.open = true;
		Attachment picture = new Attachment();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "settings.png");
		// A real 40 by 30 RGB image is written to disk, so the attachment upload reads an actual
		// PNG file from localUrl.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		picture.localUrl = file.getPath();
		picture.fileName = "settings.png";
		picture.contentType = "image/png";
		reply.attachments.add(picture);
		fragment.fillTicketLog(reply);
		// The result is dropped; the call only binds each comment row's view, as the list would on
		// screen, before the wait on the reply's send state.
		contents(list);
		// The wait ends only when the fragment has set the reply's sendmsg to 3.
		driver.waitUntil(() -> reply.sendmsg == 3);
		// The newest stored comment for ticket 330 is taken as the reply just sent; its attachment
		// must have been given an id by the server.
		Map<String, Object> posted = stored(driver).get(stored(driver).size() - 1);
		assertEquals("附上设置截图", posted.get("content"));
		assertNotNull(((Map<?, ?>) ((List<?>) posted.get("attachments")).get(0)).get("id"));

		// The customer answers from elsewhere; the comment arrives on the ticket's channel.
		OtherVersions.post("customer@acme.example", "secret2", "/api/v1/tickets/330/ticket_comments.json",
				"ticket_comment={\"content\":\"重启后可以打印了\",\"open\":true}");
		driver.waitUntil(() -> contents(list).contains("重启后可以打印了"));
		assertTrue(contents(list).contains("附上设置截图"));
	}

	private static List<Map<String, Object>> stored(AppDriver driver) {
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : driver.server.getState().all("ticketComments")) {
			if ("330".equals(String.valueOf(comment.get("ticketId")))) {
				comments.add(comment);
			}
		}
		return comments;
	}

	/** The comments the list holds, each bound as the list binds it. */
	private static List<String> contents(ListView list) {
		List<String> contents = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof TicketComment) {
				// The view is built before content is read, so the adapter's binding code runs for
				// every comment row.
				adapter.getView(i, null, list);
				contents.add(((TicketComment) adapter.getItem(i)).content);
			}
		}
		return contents;
	}
}
