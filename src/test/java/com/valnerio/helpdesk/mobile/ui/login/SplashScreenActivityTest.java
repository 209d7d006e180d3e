/*
 * On launch, the splash screen checks the stored token. A token the server accepts leads straight
 * to the main screen, while one it rejects leads to server setup and is left in preferences
 * unchanged.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import static org.junit.Assert.assertEquals;

import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto-login: launched again with the stored token. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void storedTokenGoesStraightToTheMainScreen() throws Exception {
		AppDriver driver = new AppDriver();
		// Stores the seeded engineer's credentials and a token the server accepts.
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		driver.waitFor(EweiHelpDeskMainActivity.class);
	}

	@Test
	public void tokenTheServerNoLongerKnowsGoesToServerSetup() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		// Replaces the stored token with one the server does not recognise.
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "token", "expired");
		driver.start(SplashScreenActivity.class);
		driver.waitFor(SetServerActivity.class);
		// The rejected token is still stored after the splash screen sends the user to server
		// setup.
		assertEquals("expired", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "token", ""));
	}
}
