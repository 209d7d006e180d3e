/*
 * Covers the first screen of a new install, where a company domain is entered and looked up. A
 * known company is saved to preferences and sets the HTTP client's host before the login page
 * opens. A blank domain and an unknown company each get their own message and keep this screen. A
 * successful lookup is added to the recent list, where a later screen can pick it or delete it,
 * and the deletion lasts into a new screen.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server setup: the company lookup, its warnings, and the recent domains. */
@RunWith(RobolectricTestRunner.class)
public class SetServerActivityTest {

	private static void next(Activity activity, String domain) {
		((EditText) activity.findViewById(R.id.edittext_set_server)).setText(domain);
		activity.findViewById(R.id.textview_next_set_server).performClick();
	}

	@Test
	public void freshInstallLooksUpTheCompanyAndOpensLogin() throws Exception {
		AppDriver driver = new AppDriver();
		// With nothing stored, the splash screen sends a new install to server setup.
		driver.start(SplashScreenActivity.class);
		SetServerActivity setServer = driver.waitFor(SetServerActivity.class);

		next(setServer, "acme");
		driver.waitFor(LoginPage.class);
		assertEquals("acme", SharedPreferencesUtils.getParam(setServer, "subDomain", ""));
		// The provider id is read with an int default, so it is stored as a number: 1 for the
		// seeded company.
		assertEquals(1, SharedPreferencesUtils.getParam(setServer, "provider_id", 0));
		assertEquals("http://acme.helpdesk.example",
				setServer.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost());
	}

	@Test
	public void emptyAndUnknownCompaniesAreRefused() throws Exception {
		AppDriver driver = new AppDriver();
		Activity setServer = driver.start(SetServerActivity.class);

		// A single space counts as empty and gets the "enter a domain" message without a lookup.
		next(setServer, " ");
		driver.waitUntil(() -> AppDriver.texts(setServer).contains("请输入运营商域名"));

		// A domain the server does not know gets the "company does not exist" message.
		next(setServer, "other");
		driver.waitUntil(() -> AppDriver.texts(setServer).contains("公司不存在"));
		assertTrue(driver.front() instanceof SetServerActivity);
	}

	@Test
	public void recentDomainIsListedPickedAndDeleted() throws Exception {
		AppDriver driver = new AppDriver();
		// The first successful lookup is what puts the domain into the recent list.
		Activity first = driver.start(SetServerActivity.class);
		next(first, "acme");
		driver.waitFor(LoginPage.class);

		Activity setServer = driver.start(SetServerActivity.class);
		// The arrow opens the recent list.
		setServer.findViewById(R.id.server_input_arrow).performClick();
		ListView recent = (ListView) setServer.findViewById(R.id.input_select_list);
		assertEquals(1, recent.getAdapter().getCount());
		// Each row is built from the adapter and clicked directly. Picking it fills in the full
		// host, not the short name that was typed.
		recent.getAdapter().getView(0, null, recent).findViewById(R.id.ll_history_item).performClick();
		EditText field = (EditText) setServer.findViewById(R.id.edittext_set_server);
		assertEquals("acme.helpdesk.example", field.getText().toString());

		// Deleting the only entry empties the list and also clears the field.
		recent.getAdapter().getView(0, null, recent).findViewById(R.id.ib_history_del).performClick();
		assertEquals(0, recent.getAdapter().getCount());
		assertEquals("", field.getText().toString());
		// A new setup screen also shows no entries, so the deletion is stored, not only shown.
		Activity again = driver.start(SetServerActivity.class);
		assertEquals(0, ((ListView) again.findViewById(R.id.input_select_list)).getAdapter().getCount());
	}
}
