package com.valnerio.helpdesk.testing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * The other versions' screens as Android runs them for the engineer of company acme: signed in and
 * started from the launcher (so the main screen has loaded the permissions, the user and the upload token), then a
 * screen started by its intent, or a fragment the tree gives no host added to a plain activity.
 */
public class OtherVersions {

	public static final int CONTENT = 0x7f0fffff;

	/** A plain activity of the other versions' base class, holding one fragment (or none, for a dialog). */
	public static class Host extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			content.setId(CONTENT);
			setContentView(content);
		}
	}

	/** The same for the fragments on androidx. */
	public static class AndroidxHost extends androidx.fragment.app.FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			content.setId(CONTENT);
			setContentView(content);
		}
	}

	public static EweiHelpDeskMainActivity signIn(AppDriver driver) throws Exception {
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		final EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		driver.waitUntil(() -> main.getEweiHelpApplication().getUserPermissions() != null
				&& !SharedPreferencesUtils.getParam(main, "qiniu_token", "").toString().isEmpty());
		return main;
	}

	public static Host host(AppDriver driver, Intent intent, android.support.v4.app.Fragment fragment) {
		Host host = (Host) driver.start(Host.class, intent.setClass(RuntimeEnvironment.getApplication(), Host.class));
		if (fragment != null) {
			host.getSupportFragmentManager().beginTransaction().add(CONTENT, fragment).commit();
			host.getSupportFragmentManager().executePendingTransactions();
		}
		return host;
	}

	public static AndroidxHost host(AppDriver driver, androidx.fragment.app.Fragment fragment) {
		AndroidxHost host = (AndroidxHost) driver.start(AndroidxHost.class);
		host.getSupportFragmentManager().beginTransaction().add(CONTENT, fragment).commitNow();
		return host;
	}

	/** The stand-in's licence answer turned to paid (or back) by the test, and read again by the app. */
	public static void licence(AppDriver driver, boolean paid) throws Exception {
		driver.server.getState().all("providerLicenses").get(0).put("licenseOverdue", String.valueOf(!paid));
		EweiProviderLicenseCheck.requestLicense();
		driver.waitUntil(() -> EweiProviderLicenseCheck.isOverdue() != paid);
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static List<String> texts(Dialog dialog) {
		return AppDriver.texts(dialog.getWindow().getDecorView());
	}

	public static Map<String, Object> ticket(AppDriver driver, int id) {
		return TicketProperties.stored(driver, id);
	}

	/** A form post to the stand-in as another user of company acme, signed in apart from the app. */
	public static void post(String email, String password, String path, String form) throws Exception {
		String code = SignedIn.post("/api/login", "app_id=1&provider_id=1&email=" + email + "&password=" + password, null)
				.get("code").getAsString();
		String token = SignedIn.post("/api/token", "app_secret=YOUR_APP_SECRET&code=" + code, null).get("token").getAsString();
		SignedIn.post(path, form, token);
	}
}
