/*
 * Opens the notice settings screen from the main screen's menu and reads its four rows into a
 * short string, so the whole state can be compared at once. Each row gives two characters: the
 * notice toggle as 1 or 0, then the e-mail toggle as 1, 0, or "-" when it is hidden. The test
 * checks the seeded state and clicks three toggles, waiting after each click for the server's
 * config record to change. It then reopens the screen to check that the new state loads back.
 */
package com.valnerio.helpdesk.mobile.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Notice settings from the second tab's menu: loaded from the server, each change saved. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPushSettingsActivityTest {

	private static ToggleButton toggle(DynamicPushSettingsActivity screen, int row, int id) {
		// Builds a new view for the row from the adapter with no view to recycle, so every row can
		// be reached whether or not it is on screen.
		ListView rows = (ListView) screen.findViewById(R.id.dynamic_push_seting_list);
		return (ToggleButton) rows.getAdapter().getView(row, null, rows).findViewById(id);
	}

	/** In-station notice and e-mail toggles of each row; the monthly report (row 3) has e-mail only. */
	private static String shown(DynamicPushSettingsActivity screen) {
		StringBuilder shown = new StringBuilder();
		// Always reads exactly four rows. Position 3 is the row with the e-mail toggle hidden.
		for (int row = 0; row < 4; row++) {
			shown.append(toggle(screen, row, R.id.item_diynamic_left_toogle).isChecked() ? '1' : '0');
			ToggleButton right = toggle(screen, row, R.id.item_diynamic_right_toogle);
			// A hidden e-mail toggle reads as "-" whatever its checked state.
			shown.append(right.getVisibility() != View.VISIBLE ? "-" : right.isChecked() ? "1" : "0");
		}
		return shown.toString();
	}

	private static DynamicPushSettingsActivity open(AppDriver driver, EweiHelpDeskMainActivity main) throws Exception {
		// Reaches the screen through the options menu item, not by starting it directly.
		shadowOf(main).clickMenuItem(R.id.seting_id);
		DynamicPushSettingsActivity screen = driver.waitFor(DynamicPushSettingsActivity.class);
		// Returns only after all four rows have loaded from the server.
		driver.waitUntil(() -> ((ListView) screen.findViewById(R.id.dynamic_push_seting_list)).getAdapter().getCount() == 4);
		return screen;
	}

	@Test
	public void togglesLoadFromTheServerAndEachChangeIsSaved() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.as("zhao@acme.example", "secret3");
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		driver.waitUntil(() -> main.findViewById(R.id.dynamic_list_fragment) != null);
		DynamicPushSettingsActivity screen = open(driver, main);
		// Seed for engineer 103: ticket replies notice only, help centre notice only, account both,
		// no monthly report.
		assertEquals("101011" + "0-", shown(screen));

		// The map is read again inside each wait below, so these checks observe the server's
		// record as it changes.
		Map<String, Object> saved = driver.server.getState().all("noticeConfigs").stream()
				.filter(config -> "103".equals(String.valueOf(config.get("userId")))).findFirst().get();
		// Row 1 e-mail off to on: the help centre e-mail flag becomes true.
		toggle(screen, 1, R.id.item_diynamic_right_toogle).performClick();
		driver.waitUntil(() -> Boolean.TRUE.equals(saved.get("helpCenterEmail")));
		// Row 0 notice on to off: the ticket reply flag, under the key as spelled, becomes false.
		toggle(screen, 0, R.id.item_diynamic_left_toogle).performClick();
		driver.waitUntil(() -> Boolean.FALSE.equals(saved.get("ticketReplyNotcie")));
		// On row 3 the visible left toggle is the one the server stores as the monthly e-mail
		// flag.
		toggle(screen, 3, R.id.item_diynamic_left_toogle).performClick();
		driver.waitUntil(() -> Boolean.TRUE.equals(saved.get("monthlyEmail")));
		// The account e-mail flag was not clicked and keeps its seeded value of true.
		assertEquals(Boolean.TRUE, saved.get("accountEmail"));

		// After the three clicks, the rows read 00, 11, 11 and 1-. A fresh screen loading these
		// values shows they came back from the server.
		assertEquals("001111" + "1-", shown(open(driver, main)));
	}
}
