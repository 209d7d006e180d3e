/*
 * Drives the app under Robolectric through the third tab's settings list and checks that each
 * change reaches the fake server's latest mobile-notify config for user 101, the push manager and
 * shared preferences. A fake media-store provider supplies two notification tones for the tone
 * picker. The helpers read list rows and run one picker screen from open to returned result. The
 * update tests set the installed version to 0 so that the start-up check offers version 1. They
 * then check that the download is either handed to the installer as a view intent, or deleted with
 * an error text when no archive info is registered for its path.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.baidu.push.BaiduPushManager;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.ui.mine.seting.DisturbPeriodActivity;
import com.valnerio.helpdesk.mobile.ui.mine.seting.NotifyPromptActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

/** The third tab: push preferences, each uploaded and handed to the push manager. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/**
	 * Base URI that the fake provider answers; a tone's URI is this plus "/11" or "/12", the ids
	 * the provider returns, so the app can rebuild a tone URI from an id.
	 */
	private static final String TONES = "content://media/internal/audio/media";

	/** The device's media store with two notification tones, 叮咚 (11) and 水滴 (12). */
	public static class MediaStoreWithTones extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection, so its columns come in the order asked
			// for; a query on any other URI gets an empty cursor with those same columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.toString().equals(TONES)) {
				for (String[] tone : new String[][] { { "11", "叮咚" }, { "12", "水滴" } }) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// The _ID column gets the id and every other column gets the title, so a
						// projection of {_ID, TITLE} yields the rows {"11", "叮咚"} and {"12",
						// "水滴"}.
						row[i] = projection[i].equals(MediaStore.Audio.Media._ID) ? tone[0] : tone[1];
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		/**
		 * The write and type operations report no type, no inserted row and zero changed rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The last mobile-notify config the server holds for user 101. */
	private static Map<String, Object> uploaded(AppDriver driver) {
		// Scanning from the end returns the most recent matching config; String.valueOf lets a
		// numeric or a string userId both match "101".
		List<Map<String, Object>> configs = driver.server.getState().all("mobileNotifyConfigs");
		for (int i = configs.size() - 1; i >= 0; i--) {
			if ("101".equals(String.valueOf(configs.get(i).get("userId")))) {
				return configs.get(i);
			}
		}
		// Null until the first upload for user 101, which is why the first wait below tests for
		// null before reading a field.
		return null;
	}

	/** The row of the settings list at a list position (the header is position 0). */
	private static View row(ListView list, int position) {
		// With a null convertView the adapter builds a fresh row on each call, so the row reflects
		// the adapter's current data, and clicks on its children reach the listeners the adapter
		// attached to it.
		return list.getAdapter().getView(position, null, list);
	}

	private static String value(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.mine_text_count)).getText().toString();
	}

	/** Opens a row's screen, picks a row there (none for -1), goes back and hands its result to the tab. */
	private static void pick(AppDriver driver, EweiHelpDeskMainActivity main, ListView settings, int position,
			Class<? extends Activity> screen, int listId, int choice) throws Exception {
		// The list position is passed as the item id too.
		settings.performItemClick(row(settings, position), position, position);
		Activity picker = driver.waitFor(screen);
		ListView choices = (ListView) picker.findViewById(listId);
		// A choice of -1 skips the tap, so the picker returns whatever it already held.
		if (choice >= 0) {
			choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
		}
		// Back is the key that closes the picker; the assertion checks that the screen really
		// finished before its result is passed on.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());
		// Passes the finished picker's result back to the main activity so the tab can update the
		// row and upload the change.
		AppDriver.returnResult(main, picker);
	}

	@Test
	public void togglesQuietHoursToneAndUpdateChoiceAreSavedAndHandedOn() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		// Registered under the media-store authority, so the app's tone queries reach the fake
		// provider.
		Robolectric.setupContentProvider(MediaStoreWithTones.class, MediaStore.AUTHORITY);
		// The system default tone is 叮咚 (id 11), which is what the "follow the system" row
		// resolves to.
		RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
				RingtoneManager.TYPE_NOTIFICATION, Uri.parse(TONES + "/11"));
		// Each tone URI gets media info (500 ms long, no preparation delay) so that the shadow
		// media player can prepare it when the app plays a tone.
		for (String tone : new String[] { "/11", "/12" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse(TONES + tone)), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		BaiduPushManager push = main.getEweiHelpApplication().getBaiduPushManager();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's views are only created after the switch, so the test waits for the list to
		// appear.
		driver.waitUntil(() -> main.findViewById(R.id.mine_list) != null);
		ListView settings = (ListView) main.findViewById(R.id.mine_list);
		assertTrue(push.isPushEnabled(main));

		// Receiving off stops the pushes and hides the other settings; on again brings them back.
		row(settings, 2).findViewById(R.id.mine_text_togbtn).performClick();
		driver.waitUntil(() -> uploaded(driver) != null && Boolean.FALSE.equals(uploaded(driver).get("notifyOn")));
		assertFalse(push.isPushEnabled(main));
		// The adapter count includes the header and one other non-setting entry, so the count
		// minus 2 is the number of setting rows: 2 while receiving is off, 7 once it is back on.
		assertEquals(2, settings.getAdapter().getCount() - 2);
		row(settings, 2).findViewById(R.id.mine_text_togbtn).performClick();
		driver.waitUntil(() -> Boolean.TRUE.equals(uploaded(driver).get("notifyOn")));
		assertTrue(push.isPushEnabled(main));
		assertEquals(7, settings.getAdapter().getCount() - 2);

		// With receiving on, position 3 is quiet hours, 4 sound, 5 tone, 6 vibration and 7
		// automatic update. Sound starts on and vibration starts off.
		row(settings, 4).findViewById(R.id.mine_text_togbtn).performClick();
		driver.waitUntil(() -> Boolean.FALSE.equals(uploaded(driver).get("soundOn")));
		row(settings, 6).findViewById(R.id.mine_text_togbtn).performClick();
		driver.waitUntil(() -> Boolean.TRUE.equals(uploaded(driver).get("vibrateOn")));

		// Option 1 in the quiet-period list is night-only, uploaded as 22:00:00 to 08:00:00 with
		// seconds and shown without them.
		pick(driver, main, settings, 3, DisturbPeriodActivity.class, R.id.listview_disturb_select, 1);
		driver.waitUntil(() -> "22:00:00".equals(uploaded(driver).get("quietFrom")));
		assertEquals("08:00:00", uploaded(driver).get("quietTo"));
		assertEquals("仅夜间开启（22:00 - 08:00）", value(settings, 3));

		// Tone row 2 is 水滴 (row 0 follows the system); its full URI becomes the push sound.
		pick(driver, main, settings, 5, NotifyPromptActivity.class, R.id.notify_prompt_ring, 2);
		driver.waitUntil(() -> "水滴".equals(uploaded(driver).get("sound")));
		// The preference keeps the full tone URI, while the server gets only the tone's title.
		assertEquals(TONES + "/12", SharedPreferencesUtils.getParam(main, "prompt_uri", ""));
		assertEquals("水滴", value(settings, 5));
		// Opened again and left without a tap, the tone stays as saved.
		pick(driver, main, settings, 5, NotifyPromptActivity.class, R.id.notify_prompt_ring, -1);
		assertEquals(TONES + "/12", SharedPreferencesUtils.getParam(main, "prompt_uri", ""));
		assertEquals("水滴", value(settings, 5));

		// The update row opens a dialog whose options are views tagged with their Integer index;
		// option 2 shows as 从不 and is saved as 2.
		settings.performItemClick(row(settings, 7), 7, 7);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(Integer.valueOf(2)).performClick();
		assertEquals("从不", value(settings, 7));
		assertEquals(2, SharedPreferencesUtils.getParam(main, "DownloadUpdatesAutomatically", 0));
	}

	@Test
	public void checkUpdateRowSaysTheAppIsCurrent() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		driver.waitUntil(() -> main.findViewById(R.id.check_update) != null);
		// The check at start found nothing newer than version 1 and said nothing.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		main.findViewById(R.id.check_update).performClick();
		driver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The manual check always answers with a dialog, unlike the silent check at start.
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Makes the installed app version 0, signed with the given signature; returns the download's path. */
	private static File olderAppOnDevice(Signature signature) {
		// Mounted storage is needed before the app writes its download there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		// Editing the package manager's own record for the app's package makes version 1 on the
		// server count as newer.
		PackageInfo installed = shadowOf(packages).getInternalMutablePackageInfo("com.valnerio.helpdesk");
		installed.versionCode = 0;
		installed.signatures = new Signature[] { signature };
		// The path where the app stores the download; the tests only inspect or check for this
		// file.
		return new File(Environment.getExternalStorageDirectory(), "eweihelp/version/ewei_new_version.apk");
	}

	/** At start the newer version 1 is offered; "下载更新" downloads it. */
	private static AppDriver startAndDownload() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		driver.waitFor(EweiHelpDeskMainActivity.class);
		driver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title and message come from the release the server offers.
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		assertEquals("首个版本", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return driver;
	}

	@Test
	public void newerVersionAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Giving the same signature to both the installed app and the archive info is what lets
		// the download match the app.
		Signature signature = new Signature("30820122");
		File apk = olderAppOnDevice(signature);
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.valnerio.helpdesk";
		archive.signatures = new Signature[] { signature };
		// Registered for the download's exact path, so an archive-info lookup on that file returns
		// this record.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(),
				archive);
		AppDriver driver = startAndDownload();

		// The installer is started asynchronously, so the test waits with peek and then takes the
		// intent with get.
		driver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is what the update host serves for the release: an archive with its record.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(apk.toPath())))) {
			assertEquals("release.json", zip.getNextEntry().getName());
		}
	}

	/**
	 * Without archive info for the downloaded path, the app must not install it.
	 */
	@Test
	public void downloadNotSignedLikeTheAppIsDeleted() throws Exception {
		// No archive info is registered for the download path, unlike the previous test.
		File apk = olderAppOnDevice(new Signature("30820122"));
		AppDriver driver = startAndDownload();
		EweiHelpDeskMainActivity main = (EweiHelpDeskMainActivity) driver.front();
		// The error text is shown, the file is removed and no activity is started.
		driver.waitUntil(() -> AppDriver.texts(main).contains("网络异常，请稍后重试"));
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
