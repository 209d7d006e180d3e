package com.valnerio.helpdesk.mobile.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Session start on the main screen: Qiniu token, permissions, and the notification badge. */
@RunWith(RobolectricTestRunner.class)
public class EweiHelpDeskMainActivityTest {

	@Test
	public void sessionStartFetchesTokenPermissionsAndBadgesTheSecondTab() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		driver.waitUntil(() -> !"".equals(SharedPreferencesUtils.getParam(main, "qiniu_token", ""))
				&& SharedPreferencesUtils.getParam(main, "permissions", "").toString().contains("ticket_create"));
		assertTrue(main.getEweiHelpApplication().getUserPermissions().contains("ticket_update"));

		ViewGroup dynamicTab = (ViewGroup) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
				.getChildTabViewAt(1);
		driver.waitUntil(() -> badge(dynamicTab) != null && badge(dynamicTab).getVisibility() == View.VISIBLE);
		assertEquals(null, badge((ViewGroup) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
				.getChildTabViewAt(0)));
	}

	private static View badge(View view) {
		return view.findViewWithTag("tag1");
	}
}
