/*
 * Covers the main screen just after sign-in and while the network changes. The first test waits
 * for the stored upload token and permissions to appear, then checks that only the second tab
 * carries a badge view. The second test swaps the shadow connectivity manager's active network and
 * sends the connectivity broadcast, then checks that the error bar shows or hides to match.
 */
package com.valnerio.helpdesk.mobile.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Session start on the main screen: Qiniu token, permissions, the notification badge, the push
 * registration; and the no-network bar.
 */
@RunWith(RobolectricTestRunner.class)
public class EweiHelpDeskMainActivityTest {

	@Test
	public void sessionStartFetchesTokenPermissionsAndBadgesTheSecondTab() throws Exception {
		AppDriver driver = new AppDriver();
		// Stores a signed-in engineer before the splash screen starts, so the app opens the main
		// screen directly.
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		// Both preferences are filled asynchronously: the upload token must be non-empty and the
		// stored permission text must include ticket_create.
		driver.waitUntil(() -> !"".equals(SharedPreferencesUtils.getParam(main, "qiniu_token", ""))
				&& SharedPreferencesUtils.getParam(main, "permissions", "").toString().contains("ticket_create"));
		// The permissions also reach the application object, here shown by ticket_update.
		assertTrue(main.getEweiHelpApplication().getUserPermissions().contains("ticket_update"));

		ViewGroup dynamicTab = (ViewGroup) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
				.getChildTabViewAt(1);
		// The badge is added after start-up, so the check waits for it to exist and become
		// visible.
		driver.waitUntil(() -> badge(dynamicTab) != null && badge(dynamicTab).getVisibility() == View.VISIBLE);
		// The first tab gets no badge view at all, so the lookup finds nothing.
		assertEquals(null, badge((ViewGroup) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
				.getChildTabViewAt(0)));
	}

	private static View badge(View view) {
		// findViewWithTag searches the view and its descendants and returns null when nothing has
		// the tag.
		return view.findViewWithTag("tag1");
	}

	private static void network(EweiHelpDeskMainActivity main, NetworkInfo active) {
		// Sets the shadow's active network first, so the app reads the new state when the
		// broadcast below is handled.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(active);
		// Broadcasts CONNECTIVITY_ACTION so the app checks connectivity again.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void noNetworkBarShowsWhileTheConnectionIsLost() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		View bar = main.findViewById(R.id.netwok_errer_layout);
		assertEquals(View.GONE, bar.getVisibility());

		// No active network at all shows the bar.
		network(main, null);
		driver.waitUntil(() -> bar.getVisibility() == View.VISIBLE);
		// The bar tracks the connected state whatever the network type: mobile connected hides it,
		// Wi-Fi disconnected shows it again, and Wi-Fi connected hides it.
		network(main, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				0, true, NetworkInfo.State.CONNECTED));
		driver.waitUntil(() -> bar.getVisibility() == View.GONE);
		network(main, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.DISCONNECTED));
		driver.waitUntil(() -> bar.getVisibility() == View.VISIBLE);
		network(main, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
				0, true, NetworkInfo.State.CONNECTED));
		driver.waitUntil(() -> bar.getVisibility() == View.GONE);
	}
}
