package com.valnerio.helpdesk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.WorkorderConsultionActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The properties tab of a ticket: signs an engineer in, starts the app from the launcher, opens
 * the ticket as its list does (the ticket, the list of tickets, the position, "single" 1023) and
 * taps the second tab. The first tab binds the chat service, so tests run with
 * ServiceBindingShadow. Reads and taps the property rows as the list shows them, and picks entries
 * of the overflow sheet.
 */
public class TicketProperties {

	/** Opens the first ticket; the others follow it in the list, as the ticket list passes them. */
	public static WorkorderConsultionActivity open(AppDriver driver, int... ids) throws Exception {
		return open(driver, SignedIn.EMAIL, SignedIn.PASSWORD, ids);
	}

	public static WorkorderConsultionActivity open(AppDriver driver, String email, String password, int... ids)
			throws Exception {
		SignedIn.as(email, password);
		driver.start(SplashScreenActivity.class);
		final EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		driver.waitUntil(() -> main.getEweiHelpApplication().getUserPermissions() != null);
		List<Ticket> tickets = new ArrayList<Ticket>();
		for (int id : ids) {
			tickets.add(ticket(driver, id));
		}
		Intent intent = new Intent(main, WorkorderConsultionActivity.class);
		intent.putExtra("ticket", tickets.get(0));
		intent.putExtra("position", 0);
		intent.putExtra("tickets", new Gson().toJson(tickets));
		intent.putExtra("single", 1023);
		final WorkorderConsultionActivity consultion = (WorkorderConsultionActivity) driver.start(
				WorkorderConsultionActivity.class, intent);
		RadioGroup tabs = (RadioGroup) consultion.getSupportActionBar().getCustomView()
				.findViewById(R.id.workorder_tab_layout);
		tabs.getChildAt(1).performClick();
		driver.waitUntil(() -> rows(consultion).size() > 7);
		return consultion;
	}

	/** The ticket as the server stand-in holds it now. */
	public static Ticket ticket(AppDriver driver, int id) {
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(stored(driver, id)), Ticket.class);
	}

	public static Map<String, Object> stored(AppDriver driver, int id) {
		for (Map<String, Object> ticket : driver.server.getState().all("tickets")) {
			if (String.valueOf(ticket.get("id")).equals(String.valueOf(id))) {
				return ticket;
			}
		}
		throw new AssertionError("no ticket " + id);
	}

	public static ListView list(Activity consultion) {
		return (ListView) consultion.findViewById(R.id.ticket_properties_list);
	}

	/** Each row below the header as shown: its key, then its value when it has one. */
	public static List<List<String>> rows(Activity consultion) {
		ListView list = list(consultion);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The value shown in the row of that key ("" when empty). */
	public static String value(Activity consultion, String key) {
		for (List<String> row : rows(consultion)) {
			if (row.get(0).equals(key)) {
				return row.size() > 1 ? row.get(1) : "";
			}
		}
		throw new AssertionError("no row " + key + " in " + rows(consultion));
	}

	/** Taps the row of that key, or the header row for null. */
	public static void tap(Activity consultion, String key) {
		ListView list = list(consultion);
		int position = 0;
		if (key != null) {
			position = list.getHeaderViewsCount() + keys(consultion).indexOf(key);
			if (position < list.getHeaderViewsCount()) {
				throw new AssertionError("no row " + key + " in " + rows(consultion));
			}
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static List<String> keys(Activity consultion) {
		List<String> keys = new ArrayList<String>();
		for (List<String> row : rows(consultion)) {
			keys.add(row.get(0));
		}
		return keys;
	}

	/** Opens the overflow sheet of the properties tab and returns its entries. */
	public static List<String> sheet(Activity consultion) {
		shadowOf(consultion).clickMenuItem(R.id.consultion_overflow);
		List<String> entries = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		entries.remove(consultion.getString(R.string.cancel));
		return entries;
	}

	/** Opens the overflow sheet and taps the entry. */
	public static void choose(Activity consultion, String entry) {
		if (!sheet(consultion).contains(entry)) {
			throw new AssertionError("no entry " + entry + " in " + sheet(consultion));
		}
		click(ShadowDialog.getLatestDialog(), entry);
	}

	/** Taps the view of a dialog that shows the text. */
	public static void click(Dialog dialog, String text) {
		View view = view(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " in " + AppDriver.texts(dialog.getWindow().getDecorView()));
		}
		view.performClick();
	}

	/** The first TextView under a view that shows the text; null when none does. */
	public static View view(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = view(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
