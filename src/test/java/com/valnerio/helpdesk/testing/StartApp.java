package com.valnerio.helpdesk.testing;

import android.app.Activity;

import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not part of the test run): starts the server stand-in, launches
 * the app from its launcher, prints the screen that ends up in front with its texts, and writes a
 * PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		driver.start(SplashScreenActivity.class);
		// The splash screen moves on by itself: after its delay, or once the stored token is checked.
		driver.waitUntil(() -> !(driver.front() instanceof SplashScreenActivity));
		Activity front = driver.front();
		driver.waitUntil(() -> true);
		System.out.println("In front: " + front.getClass().getName());
		System.out.println("Texts: " + AppDriver.texts(front));
		AppDriver.screenshot(front, new File("target/start.png"));
		System.out.println("Screenshot: target/start.png");
	}
}
