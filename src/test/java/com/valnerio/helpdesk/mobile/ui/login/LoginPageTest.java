/*
 * Signs in by e-mail and password after entering the company domain. It checks the main screen's
 * three tabs, the stored user type, and that a new login page comes back filled with the
 * remembered credentials. A wrong password must show the server's error, keep the login page in
 * front and store no token.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in with e-mail and password, from server setup on. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

	private static LoginPage loginPage(AppDriver driver) throws Exception {
		// Entering and submitting the company domain leads to the login page.
		Activity setServer = driver.start(SetServerActivity.class);
		((EditText) setServer.findViewById(R.id.edittext_set_server)).setText("acme");
		setServer.findViewById(R.id.textview_next_set_server).performClick();
		return driver.waitFor(LoginPage.class);
	}

	/**
	 * The e-mail is always the seed engineer's; only the password varies.
	 */
	private static void signIn(Activity login, String password) {
		((EditText) login.findViewById(R.id.login_edittext_email)).setText(SignedIn.EMAIL);
		((EditText) login.findViewById(R.id.login_edittext_password)).setText(password);
		login.findViewById(R.id.login_button_by_email).performClick();
	}

	@Test
	public void signInOpensTheMainScreenWithThreeTabsAndIsRemembered() throws Exception {
		AppDriver driver = new AppDriver();
		LoginPage login = loginPage(driver);
		// "Remember" is checked by default, which is why the credentials come back in the next
		// login page.
		assertTrue(((CheckBox) login.findViewById(R.id.login_remember_check_box)).isChecked());
		signIn(login, SignedIn.PASSWORD);

		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		assertEquals(3, ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
		assertEquals("201", SharedPreferencesUtils.getParam(main, "user_type", ""));

		// A new login page is started directly to read back the remembered e-mail and password.
		LoginPage again = (LoginPage) driver.start(LoginPage.class);
		assertEquals(SignedIn.EMAIL, ((EditText) again.findViewById(R.id.login_edittext_email)).getText().toString());
		assertEquals(SignedIn.PASSWORD,
				((EditText) again.findViewById(R.id.login_edittext_password)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
		AppDriver driver = new AppDriver();
		LoginPage login = loginPage(driver);
		signIn(login, "wrong");
		// The error text comes from the server's reply, and the test waits for it to appear on the
		// page.
		driver.waitUntil(() -> AppDriver.texts(login).contains("用户名或密码错误"));
		assertTrue(driver.front() instanceof LoginPage);
		assertEquals("", SharedPreferencesUtils.getParam(login, "token", ""));
	}
}
