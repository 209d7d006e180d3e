/*
 * Follows the "no URL" link on the server setup screen to the website screen, checks its title and
 * the address its web view last loaded, and shows that the Home menu item finishes it.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "No URL" on server setup: the product's website, where a company gets its address. */
@RunWith(RobolectricTestRunner.class)
public class AccessWebsiteActivityTest {

	@Test
	public void noUrlOpensTheWebsiteAndBackReturnsToServerSetup() throws Exception {
		AppDriver driver = new AppDriver();
		// The setup screen is started directly, with no sign-in and no splash screen.
		Activity setServer = driver.start(SetServerActivity.class);
		setServer.findViewById(R.id.textview_not_url).performClick();
		AccessWebsiteActivity website = driver.waitFor(AccessWebsiteActivity.class);

		assertTrue(AppDriver.texts(website).contains("访问官网"));
		WebView page = (WebView) website.findViewById(R.id.article_detail_webview);
		// The shadow web view reports the last address loaded into it.
		assertEquals("http://www.helpdesk.example", shadowOf(page).getLastLoadedUrl());
		shadowOf(website).clickMenuItem(android.R.id.home);
		// Finishing the website screen is what returns the user to server setup underneath.
		assertTrue(website.isFinishing());
	}
}
