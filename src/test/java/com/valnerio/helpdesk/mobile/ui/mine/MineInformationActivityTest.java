/*
 * Drives the profile screen against the fake server. The logout test confirms the dialog, then
 * checks that the server-setup screen opens, the saved token is emptied and the server marks the
 * user offline. The profile helper signs in with another account and opens the profile from the
 * third tab's header. The edit helper runs one edit-screen round trip and waits for the row to
 * show the new value. The avatar test answers the picture request and the crop request by hand
 * with receiveResult, then checks the stored photo record and the image served for it. Before the
 * camera result it rebuilds the screen from saved state.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SetServerActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The profile screen: editing name, signature and phone, the avatar, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MineInformationActivityTest {

	@Test
	public void logoutGoesOfflineDropsTheTokenAndOpensServerSetup() throws Exception {
		AppDriver driver = new AppDriver();
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		driver.waitFor(EweiHelpDeskMainActivity.class);
		// Setting the first user online gives the logout something to undo that the test can
		// observe on the server.
		driver.server.getState().all("users").get(0).put("online", true);

		// Opened directly, not through the tab, since only the logout button is needed.
		MineInformationActivity profile = (MineInformationActivity) driver.start(MineInformationActivity.class);
		profile.findViewById(R.id.mine_information_logout_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		driver.waitFor(SetServerActivity.class);
		// Logout leaves the token as an empty string.
		assertEquals("", SharedPreferencesUtils.getParam(profile, "token", ""));
		// The server's offline change arrives asynchronously, so the test waits for it.
		driver.waitUntil(() -> Boolean.FALSE.equals(driver.server.getState().all("users").get(0).get("online")));
	}

	/** Signs in as engineer 103 and opens the profile from the header of the third tab. */
	private static MineInformationActivity profile(AppDriver driver) throws Exception {
		// Signs in with a different account than engineer(); account() below looks this user up as
		// id 103.
		SignedIn.as("zhao@acme.example", "secret3");
		driver.start(SplashScreenActivity.class);
		EweiHelpDeskMainActivity main = driver.waitFor(EweiHelpDeskMainActivity.class);
		// Waits for the main screen to save a non-empty qiniu_token preference before the profile
		// is opened.
		driver.waitUntil(() -> !"".equals(SharedPreferencesUtils.getParam(main, "qiniu_token", "")));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		driver.waitUntil(() -> main.findViewById(R.id.mine_list) != null);
		ListView settings = (ListView) main.findViewById(R.id.mine_list);
		// Position 0 is the list header, whose click opens the profile.
		settings.performItemClick(settings.getAdapter().getView(0, null, settings), 0, 0);
		MineInformationActivity profile = driver.waitFor(MineInformationActivity.class);
		// The test waits until the list has more than two entries before any row is read.
		driver.waitUntil(() -> rows(profile).getAdapter().getCount() > 2);
		return profile;
	}

	private static ListView rows(Activity profile) {
		return (ListView) profile.findViewById(R.id.mine_information_list);
	}

	/**
	 * The right-hand value text of a profile row, read from a freshly built row view.
	 */
	private static String shown(Activity profile, int position) {
		ListView rows = rows(profile);
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.mine_right_value))
				.getText().toString();
	}

	private static Map<String, Object> account(AppDriver driver) {
		// String.valueOf matches numeric or string ids; get() throws if no user has id 103.
		return driver.server.getState().all("users").stream()
				.filter(user -> "103".equals(String.valueOf(user.get("id")))).findFirst().get();
	}

	/** Taps a row, types the new value in the edit screen, confirms and hands the result back. */
	private static void edit(AppDriver driver, MineInformationActivity profile, int position, String value)
			throws Exception {
		ListView rows = rows(profile);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		EditMineAttributesActivity editor = driver.waitFor(EditMineAttributesActivity.class);
		// The editor must open with the value the row currently shows.
		assertEquals(shown(profile, position), ((EditText) editor.findViewById(R.id.edit_mine_attributes_text))
				.getText().toString());
		((EditText) editor.findViewById(R.id.edit_mine_attributes_text)).setText(value);
		// The nenu_update_id menu item confirms the edit and finishes the editor.
		shadowOf(editor).clickMenuItem(R.id.nenu_update_id);
		assertTrue(editor.isFinishing());
		AppDriver.returnResult(profile, editor);
		// The row updates only after the server answers, so the test waits for it.
		driver.waitUntil(() -> value.equals(shown(profile, position)));
	}

	@Test
	public void nameSignatureAndPhoneAreEditedAndSaved() throws Exception {
		AppDriver driver = new AppDriver();
		MineInformationActivity profile = profile(driver);
		assertEquals("小赵", shown(profile, 1));
		assertEquals("有问题随时找我", shown(profile, 2));

		edit(driver, profile, 1, "赵师傅");
		assertTrue(AppDriver.texts(profile).contains("修改用户成功！"));
		assertEquals("赵师傅", account(driver).get("nickname"));
		edit(driver, profile, 2, "工作日 9:00-18:00 在线");
		assertEquals("工作日 9:00-18:00 在线", account(driver).get("signature"));
		edit(driver, profile, 3, "13900000003");
		assertEquals("13900000003", account(driver).get("mobilePhone"));
		// The nickname still holds the earlier edit after the phone is saved, so saving one field
		// does not restore another.
		assertEquals("赵师傅", account(driver).get("nickname"));
	}

	/** Answers the picture request the profile made (gallery or camera), then the crop to 150 x 150. */
	private static Map<String, Object> cropAndUpload(AppDriver driver, MineInformationActivity profile, String action,
			Intent picked) throws Exception {
		// The first pending start is the request the profile made for a picture; receiveResult
		// answers it as if a picture had been chosen.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(action, request.getAction());
		shadowOf(profile).receiveResult(request, Activity.RESULT_OK, picked);
		// The profile then asks for a crop whose outputX is 150.
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		// The crop is answered with a blue 150 x 150 bitmap in the "data" extra.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The wait compares the photo values by reference, so any newly stored photo map counts as
		// a change.
		Object before = account(driver).get("photo");
		driver.waitUntil(() -> account(driver).get("photo") != before);
		return (Map<String, Object>) account(driver).get("photo");
	}

	private static void chooseAvatarSource(MineInformationActivity profile, int item) {
		ListView rows = rows(profile);
		// Row 0 opens a source dialog whose options are tagged with their index: 0 for the
		// gallery, 1 for the camera.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(Integer.valueOf(item))
				.performClick();
	}

	@Test
	public void avatarFromGalleryOrCameraIsUploadedThroughQiniu() throws Exception {
		AppDriver driver = new AppDriver();
		MineInformationActivity profile = profile(driver);

		chooseAvatarSource(profile, 0);
		Map<String, Object> photo = cropAndUpload(driver, profile, Intent.ACTION_PICK,
				new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		assertEquals("image/png", photo.get("contentType"));
		// The stored file name is the content key with ".png" appended, for example key k gives
		// "k.png".
		assertEquals(photo.get("contentUrl") + ".png", photo.get("fileName"));
		// The photo is the cropped picture stored under its key, served from the attachment store.
		HttpURLConnection stored = (HttpURLConnection) new URL("http://acme.helpdesk.example/api/attachment/"
				+ photo.get("contentUrl")).openConnection();
		try (InputStream in = stored.getInputStream()) {
			assertEquals(150, BitmapFactory.decodeStream(in).getWidth());
		}

		chooseAvatarSource(profile, 1);
		// Android may rebuild the screen from its saved state while the camera is in front; the new one gets the photo.
		Bundle saved = new Bundle();
		// Saving state and building a new instance with the same intent and bundle reproduces the
		// screen being recreated while the camera is in front.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(profile, saved);
		MineInformationActivity rebuilt = Robolectric.buildActivity(MineInformationActivity.class, profile.getIntent())
				.setup(saved).get();
		// The rebuilt screen loads its rows again before the result is delivered.
		driver.waitUntil(() -> rows(rebuilt).getAdapter().getCount() > 2);
		// The camera answers with no data; the picture arrives only through the crop result.
		Map<String, Object> taken = cropAndUpload(driver, rebuilt, MediaStore.ACTION_IMAGE_CAPTURE, null);
		// A second upload is stored under a new key.
		assertTrue(!taken.get("contentUrl").equals(photo.get("contentUrl")));
	}
}
