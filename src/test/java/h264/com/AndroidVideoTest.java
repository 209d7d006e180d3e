/*
 * Runs the video screen under Robolectric with a shadow camera whose preview sizes are set first,
 * then answers the size dialog the screen shows and checks the camera it started. The main looper
 * is idled twice: once so the screen can show the dialog, and once after the choice so the preview
 * can start. The camera field and the shadow's previewCallback are read by reflection, so the test
 * depends on those field names.
 */
package h264.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The video SDK's own screen: once the P2P link reports, the chosen preview size is previewed and encoded. */
@RunWith(RobolectricTestRunner.class)
public class AndroidVideoTest {

	@Test
	public void theChosenPreviewSizeIsPreviewedWithTheEncoder() {
		// The camera's sizes; widths outside 176..640, or within 100 of the last one kept, are not offered.
		Camera device = Camera.open();
		Camera.Parameters sizes = device.getParameters();
		shadowOf(sizes).initSupportedPreviewSizes();
		// Traced through the rule above, from largest to smallest: 1280 is too wide, so it is
		// dropped. 640 is kept. 352 is 288 below 640, so it is kept. 320 is only 32 below 352, so
		// it is dropped. 176 is kept. 160 is too narrow. That leaves the three sizes asserted
		// below, in rising order.
		for (int[] size : new int[][] { { 1280, 720 }, { 640, 480 }, { 352, 288 }, { 320, 240 }, { 176, 144 }, { 160, 120 } }) {
			shadowOf(sizes).addSupportedPreviewSize(size[0], size[1]);
		}
		device.release();

		AndroidVideo video = Robolectric.buildActivity(AndroidVideo.class).setup().get();
		// Runs what the screen has posted to the main thread, which includes showing the size
		// dialog read next.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			offered.add(choices.getAdapter().getItem(i));
		}
		assertEquals(Arrays.asList("176*144", "352*288", "640*480"), offered);

		// Picks index 1, which is 352*288, and then confirms the choice with the positive button.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// mCamera is a private field read by reflection, so this line depends on that exact field
		// name.
		Camera camera = ReflectionHelpers.getField(video, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(352, shadowOf(camera.getParameters()).getPreviewWidth());
		assertEquals(288, shadowOf(camera.getParameters()).getPreviewHeight());
		// A previewCallback that is an H264Encoder shows that the preview frames are handed to the
		// encoder.
		assertTrue(ReflectionHelpers.getField(shadowOf(camera), "previewCallback") instanceof H264Encoder);
	}
}
