package com.valnerio.helpdesk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnerio.helpdesk.stubserver.HelpdeskServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user would under Robolectric: starts an activity, follows the activities it
 * starts, waits on the main looper for answers from the server stand-in, reads what is shown.
 */
public class AppDriver {

	public final HelpdeskServer server;
	private Activity front;

	public AppDriver() throws Exception {
		server = HelpdeskServer.shared();
	}

	public Activity start(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		front = controller.get();
		return front;
	}

	public Activity start(Class<? extends Activity> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity in front after following every activity started so far. */
	@SuppressWarnings("unchecked")
	public Activity front() throws Exception {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			start((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
		}
		return front;
	}

	/** Runs the main looper, in steps of 100 ms of its clock, until the condition holds or 20 s pass. */
	public void waitUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting on the main looper; in front: " + front
						+ (front == null ? "" : " showing " + texts(front)));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Waits until an activity of the given type is in front. */
	public <T extends Activity> T waitFor(final Class<T> type) throws Exception {
		waitUntil(() -> type.isInstance(front()));
		return type.cast(front);
	}

	/**
	 * Hands the result of an activity that has finished back to the activity that started it for
	 * a result (or whose fragment did), as the system does.
	 */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The texts of the visible TextViews (buttons and edit fields included) of the activity. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews under a view, such as a list row or a dialog's window. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Writes a PNG of the activity's window. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
