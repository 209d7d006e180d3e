package com.valnerio.helpdesk.testing;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.stubserver.HelpdeskServer;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Puts the app in the state that server setup and LoginPage leave behind for the engineer of
 * company acme: signs in at the server stand-in (/api/login, /api/token) and stores the same
 * preferences the app stores. Start the app from SplashScreenActivity afterwards: it puts the
 * token on the shared client, as a launch after signing in does.
 */
public class SignedIn {

	public static final String EMAIL = "engineer@acme.example";
	public static final String PASSWORD = "secret1";

	public static String engineer() throws Exception {
		return as(EMAIL, PASSWORD);
	}

	/** Signs the engineer in and launches the app, which puts the token on the shared client; returns on the main screen. */
	public static AppDriver launched() throws Exception {
		AppDriver driver = new AppDriver();
		engineer();
		driver.start(SplashScreenActivity.class);
		driver.waitFor(EweiHelpDeskMainActivity.class);
		return driver;
	}

	/** The same for another engineer of company acme. */
	public static String as(String email, String password) throws Exception {
		HelpdeskServer.shared();
		Context app = RuntimeEnvironment.getApplication();
		String code = post("/api/login", "app_id=1&provider_id=1&email=" + URLEncoder.encode(email, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"), null).get("code").getAsString();
		JsonObject token = post("/api/token", "app_secret=YOUR_APP_SECRET&code=" + code, null);
		SharedPreferencesUtils.setParam(app, "subDomain", "acme");
		SharedPreferencesUtils.setParam(app, "Independent_domain", "acme.helpdesk.example");
		SharedPreferencesUtils.setParam(app, "provider_id", 1);
		SharedPreferencesUtils.setParam(app, "ServerName", "Acme 科技");
		SharedPreferencesUtils.setParam(app, "token", token.get("token").getAsString());
		SharedPreferencesUtils.setParam(app, "user_id", token.get("user_id").getAsString());
		SharedPreferencesUtils.setParam(app, "user_type", token.get("engineer_id").getAsString());
		return token.get("token").getAsString();
	}

	/** A form post to the stand-in, with a token or none; the result of a successful answer. */
	static JsonObject post(String path, String form, String token) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://acme.helpdesk.example" + path).openConnection();
		http.setDoOutput(true);
		if (token != null) {
			http.setRequestProperty("_token", token);
		}
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
			JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
			if (!"0".equals(answer.get("status").getAsString())) {
				throw new AssertionError(path + ": " + answer);
			}
			return answer.getAsJsonObject("result");
		}
	}
}
