/*
 * Checks the dashboard of ticket views against counts fetched straight from the server's view API,
 * so the expected numbers follow the seeded data rather than being fixed in the test. After
 * checking the rows, it adds a ticket to the driver's server state, pulls the list down, and waits
 * for the new-tickets count to rise by one. The ticket is removed afterwards in a finally block,
 * so the shared data returns to how it was.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ticket-view dashboard: views in order with their live counts, the chart, pull to reload. */
@RunWith(RobolectricTestRunner.class)
public class EngineersWorkFragmentTest {

	@Test
	public void dashboardListsSystemViewsThenCustomOnesWithCountsAndReloadsOnPull() throws Exception {
		AppDriver driver = new AppDriver();
		EweiHelpDeskMainActivity main = TicketScreens.launch(driver);
		ListView views = TicketScreens.list(main, R.id.engineers_work_list_fragment);
		// Six rows are expected: five system views followed by one custom view.
		driver.waitUntil(() -> TicketScreens.rows(views).size() == 6);

		// System views come back keyed by their VIEW_TITLE_ titles, which the app shows as
		// localized labels. A custom view's title is used as it stands.
		Map<String, String> counts = serverCounts(main);
		List<List<String>> expected = new ArrayList<List<String>>();
		expected.add(Arrays.asList("我的工单", counts.get("VIEW_TITLE_TICKET_MY")));
		expected.add(Arrays.asList("待响应的工单", counts.get("VIEW_TITLE_TICKET_NEW")));
		expected.add(Arrays.asList("挂起的工单", counts.get("VIEW_TITLE_TICKET_PENDING")));
		expected.add(Arrays.asList("已解决的工单", counts.get("VIEW_TITLE_TICKET_SOLVED")));
		expected.add(Arrays.asList("已关闭的工单", counts.get("VIEW_TITLE_TICKET_CLOSED")));
		expected.add(Arrays.asList("硬件报修", counts.get("硬件报修")));
		assertEquals(expected, TicketScreens.rows(views));
		assertEquals(View.VISIBLE, main.findViewById(R.id.engineers_work_header_piechart).getVisibility());

		// Someone opens a ticket on the web; pulling the dashboard down shows it in the counts.
		Map<String, Object> ticket = new HashMap<String, Object>();
		ticket.put("id", 9301);
		ticket.put("providerId", 1);
		ticket.put("subject", "新员工电脑申请");
		ticket.put("status", "new");
		ticket.put("createdAt", "2026-12-17 09:00:00");
		// all("tickets") is the live list the server answers from, so adding to it changes later
		// responses. Both the add and the remove lock the state object.
		List<Map<String, Object>> tickets = driver.server.getState().all("tickets");
		synchronized (driver.server.getState()) {
			tickets.add(ticket);
		}
		try {
			// A downward drag from y 100 to 400 in 20-pixel steps triggers pull-to-refresh, which
			// reloads the counts.
			TicketScreens.drag(main.findViewById(R.id.engineers_work_list_fragment), 100, 400);
			// A starting count of "3" gives "4". The count string has to parse as an integer.
			String newCount = String.valueOf(Integer.parseInt(counts.get("VIEW_TITLE_TICKET_NEW")) + 1);
			driver.waitUntil(() -> TicketScreens.rows(views).get(1).equals(Arrays.asList("待响应的工单", newCount)));
		} finally {
			synchronized (driver.server.getState()) {
				tickets.remove(ticket);
			}
		}
	}

	/** The counts the server gives for each view title right now. */
	private static Map<String, String> serverCounts(EweiHelpDeskMainActivity main) throws Exception {
		// Sends the signed-in user's token in the _token header. With no token stored, the header
		// value is empty.
		HttpURLConnection http = (HttpURLConnection) new URL("http://acme.helpdesk.example/api/view/ticket.json")
				.openConnection();
		http.setRequestProperty("_token", SharedPreferencesUtils.getParam(main, "token", "").toString());
		Map<String, String> counts = new LinkedHashMap<String, String>();
		try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
			for (JsonElement view : JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result")
					.getAsJsonArray("views")) {
				// Titles become keys in response order. A repeated title keeps its last count.
				counts.put(view.getAsJsonObject().get("title").getAsString(), view.getAsJsonObject().get("count").getAsString());
			}
		}
		return counts;
	}
}
