/*
 * Hosts the ticket properties fragment, hands it ticket 401 with custom field values rebuilt from
 * the server state, and passes in field definitions made from the system and custom field lists.
 * It then checks each property row's texts in order. After the ticket's status changes,
 * updateTicketStatus must rewrite the header row. rows builds a fresh view for each adapter
 * position and collects its texts.
 */
package com.valnerio.helpdesk.fragment.ticket;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.TicketCustomField;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.OtherVersions;
import com.valnerio.helpdesk.testing.ServiceBindingShadow;
import com.valnerio.helpdesk.testing.TicketProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The ticket's fixed fields, CC, tags and custom fields as the host hands them in; the status row follows the ticket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceBindingShadow.class)
public class TicketDetailPropertiesFragmentTest {

	@Test
	public void fieldsAreShownAsHandedIn() throws Exception {
		AppDriver driver = new AppDriver();
		OtherVersions.signIn(driver);
		TicketDetailPropertiesFragment fragment = new TicketDetailPropertiesFragment();
		OtherVersions.Host host = OtherVersions.host(driver, new Intent(), fragment);
		Gson gson = new Gson();
		Ticket ticket = TicketProperties.ticket(driver, 401);
		ticket.status = "open";
		ticket.ticketCustomFields = new ArrayList<TicketCustomField>();
		// Only ids and values of ticket 401 are copied, so the fragment has to find each field's
		// name and options in the definitions passed in below.
		for (Map<String, Object> value : driver.server.getState().all("customFieldValues")) {
			if ("401".equals(String.valueOf(value.get("ticketId")))) {
				TicketCustomField field = new TicketCustomField();
				field.customField = new CustomField();
				field.customField.id = ((Number) value.get("customFieldId")).intValue();
				field.value = String.valueOf(value.get("value"));
				ticket.ticketCustomFields.add(field);
			}
		}
		// The system fields (priority, with its options) come first, as /api/v1/custom_fields.json lists them.
		List<Map<String, Object>> served = new ArrayList<Map<String, Object>>(driver.server.getState().all("systemFields"));
		served.addAll(driver.server.getState().all("customFields"));
		// Round-tripping the state maps through Gson turns them into CustomField objects the same
		// way a JSON response body would be parsed.
		List<CustomField> fields = gson.fromJson(gson.toJson(served),
				new TypeToken<List<CustomField>>() {
				}.getType());

		// The fixed property rows are set first and the custom fields are appended after them; the
		// asserted row order follows this.
		fragment.updatePropertiesList(ticket);
		fragment.updateCustomFields(ticket, fields);
		ListView list = (ListView) host.findViewById(R.id.lv_ticket_properties);
		List<List<String>> rows = rows(list);
		// The header row shows the ticket number with # and the status label for "open".
		assertEquals(Arrays.asList("#401", "处理中"), rows.get(0));
		assertEquals(Arrays.asList("主题", ticket.subject), rows.get(1));
		assertEquals(Arrays.asList("抄送", ticket.ccs.get(0).name), rows.get(2));
		assertEquals(Arrays.asList("类型", ticket.ticketType.name), rows.get(3));
		// Only the label is checked here and for the tags row, since their values depend on seeded
		// data.
		assertEquals("服务目录", rows.get(4).get(0));
		// The priority value appears under the name of the matching option of the priority system
		// field, not its raw value.
		assertEquals(Arrays.asList("优先级", "高"), rows.get(5));
		assertEquals("标签", rows.get(6).get(0));
		assertEquals(Arrays.asList("资产编号", "IT-0042"), rows.get(7));
		assertEquals(Arrays.asList("影响范围", "department"), rows.get(9));
		// Rows 8 and 10 are not checked one by one; the total of 11 pins the number of custom
		// field rows.
		assertEquals(11, rows.size());

		ticket.status = "solved";
		fragment.updateTicketStatus(ticket);
		// rows is called again because it reads the adapter afresh, so it sees the rebuilt header
		// for "solved".
		assertEquals(Arrays.asList("#401", "处理完毕"), rows(list).get(0));
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}
}
