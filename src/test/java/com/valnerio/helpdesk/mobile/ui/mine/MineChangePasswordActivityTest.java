/*
 * Reaches the change-password screen from the third tab through the profile, then submits three
 * forms in order. A mismatched confirmation shows its own message. A wrong old password is refused
 * and the server's password stays the same. The right one shows success, closes the screen and
 * changes the stored password. A finally block puts the seeded password back on the server record
 * whatever the outcome.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Changing the password from the profile: a wrong old password is refused. */
@RunWith(RobolectricTestRunner.class)
public class MineChangePasswordActivityTest {

	/**
	 * Fills the old, new and confirm fields, then triggers the save menu item, which starts the
	 * check.
	 */
	private static void submit(MineChangePasswordActivity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.old_edit_text)).setText(old);
		((EditText) screen.findViewById(R.id.new_edit_texg)).setText(fresh);
		((EditText) screen.findViewById(R.id.determine_edit_text)).setText(again);
		shadowOf(screen).clickMenuItem(R.id.nenu_update_id);
	}

	@Test
	public void wrongOldPasswordIsRefusedTheRightOneChangesIt() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.as("zhao@acme.example", "secret3");
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		driver.waitUntil(() -> main.findViewById(R.id.mine_list) != null);
		ListView settings = (ListView) main.findViewById(R.id.mine_list);
		// The first row of the profile list opens the profile screen.
		settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
		MineInformationActivity profile = driver.waitFor(MineInformationActivity.class);
		ListView rows = (ListView) profile.findViewById(R.id.mine_information_list);
		// Waits for the profile rows to load from the server before reading row 5.
		driver.waitUntil(() -> rows.getAdapter().getCount() > 2);
		// Row 5 of the profile opens the change-password screen.
		rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5);
		MineChangePasswordActivity screen = driver.waitFor(MineChangePasswordActivity.class);
		// This is the server's own record for user 103, so each later check sees password changes
		// as they happen.
		Map<String, Object> account = driver.server.getState().all("users").stream()
				.filter(user -> "103".equals(String.valueOf(user.get("id")))).findFirst().get();
		try {
			submit(screen, "secret3", "new-secret", "other");
			// A confirmation that differs from the new password gets its own message.
			driver.waitUntil(() -> AppDriver.texts(screen).contains("两次密码不一致!"));

			submit(screen, "wrong", "new-secret", "new-secret");
			driver.waitUntil(() -> AppDriver.texts(screen).contains("原密码错误"));
			assertFalse(screen.isFinishing());
			// After the refusal the screen stays open and the server still holds the old password.
			assertEquals("secret3", account.get("password"));

			submit(screen, "secret3", "new-secret", "new-secret");
			driver.waitUntil(() -> AppDriver.texts(screen).contains("密码更新成功!"));
			// The correct submission shows success and the screen then finishes.
			driver.waitUntil(screen::isFinishing);
			assertEquals("new-secret", account.get("password"));
		} finally {
			// Runs even when an assertion fails, so the record returns to its seeded password.
			account.put("password", "secret3");
		}
	}
}
