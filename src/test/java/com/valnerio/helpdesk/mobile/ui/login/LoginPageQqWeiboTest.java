/*
 * Signs in through the QQ and Weibo buttons after entering the company domain, then checks the
 * user id, user type and token saved in preferences. The stub sign-in gives back the token named
 * by a system property, so one test sets that property to a token no account is bound to and
 * checks that the sign-in is refused. An @After method clears the property so the other tests get
 * the default token again.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with QQ or Weibo: the platform's access token is signed on at the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageQqWeiboTest {

	@After
	public void platformTokenBack() {
		// Runs after every test, so a token set by one test does not leak into the next.
		System.clearProperty("stub.signin.token");
	}

	private static LoginPage loginPage(AppDriver driver) throws Exception {
		// The company domain is entered and submitted first, because the sign-in buttons are on
		// the login page that follows.
		Activity setServer = driver.start(SetServerActivity.class);
		((EditText) setServer.findViewById(R.id.edittext_set_server)).setText("acme");
		setServer.findViewById(R.id.textview_next_set_server).performClick();
		return driver.waitFor(LoginPage.class);
	}

	private static void signsInEngineer(AppDriver driver, int button) throws Exception {
		LoginPage login = loginPage(driver);
		login.findViewById(button).performClick();
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		// Either platform signs in as engineer 101, stored with user type 201 and a non-empty
		// token.
		assertEquals("101", SharedPreferencesUtils.getParam(main, "user_id", ""));
		assertEquals("201", SharedPreferencesUtils.getParam(main, "user_type", ""));
		assertTrue(!"".equals(SharedPreferencesUtils.getParam(main, "token", "")));
	}

	@Test
	public void qqSignInOpensTheMainScreen() throws Exception {
		signsInEngineer(new AppDriver(), R.id.login_button_by_qq);
	}

	@Test
	public void weiboSignInOpensTheMainScreen() throws Exception {
		signsInEngineer(new AppDriver(), R.id.login_button_by_weibo);
		// Weibo also shows its own success toast.
		assertEquals("微博授权成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tokenOfNoBoundAccountIsRefused() throws Exception {
		// Set before the driver starts, so the platform sign-in returns this token and the server
		// finds no bound account for it.
		System.setProperty("stub.signin.token", "token-of-nobody");
		AppDriver driver = new AppDriver();
		LoginPage login = loginPage(driver);
		login.findViewById(R.id.login_button_by_qq).performClick();
		driver.waitUntil(() -> AppDriver.texts(login).contains("该帐号未绑定"));
		// The progress dialog is closed again once the refusal arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(driver.front() instanceof LoginPage);
		// A refused sign-in stores no token.
		assertEquals("", SharedPreferencesUtils.getParam(login, "token", ""));
	}
}
