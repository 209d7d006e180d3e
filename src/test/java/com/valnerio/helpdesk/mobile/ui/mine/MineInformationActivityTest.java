package com.valnerio.helpdesk.mobile.ui.mine;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SetServerActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging out from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class MineInformationActivityTest {

	@Test
	public void logoutGoesOfflineDropsTheTokenAndOpensServerSetup() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		driver.waitFor(EweiHelpDeskMainActivity.class);
		driver.server.getState().all("users").get(0).put("online", true);

		MineInformationActivity profile = (MineInformationActivity) driver.start(MineInformationActivity.class);
		profile.findViewById(R.id.mine_information_logout_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		driver.waitFor(SetServerActivity.class);
		assertEquals("", SharedPreferencesUtils.getParam(profile, "token", ""));
		driver.waitUntil(() -> Boolean.FALSE.equals(driver.server.getState().all("users").get(0).get("online")));
	}
}
