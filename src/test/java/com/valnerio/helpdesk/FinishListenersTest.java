/*
 * Starts each screen through AppDriver and checks isFinishing before and after a user action. For
 * VideoPlayer, started with a videoUrl extra, the action is a click on its close view. For
 * PicturesBrowseImageActivity it is a down and an up at the centre of its image view. The picture
 * case shows that finishing waits for the tap to be confirmed, which happens only after the main
 * looper's clock moves forward.
 */
package com.valnerio.helpdesk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity;
import com.valnerio.helpdesk.mobile.ui.video.VideoPlayer;
import com.valnerio.helpdesk.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The video player closes from its close control, the picture viewer on a tap of the picture. */
@RunWith(RobolectricTestRunner.class)
public class FinishListenersTest {

	@Test
	public void closeControlClosesTheVideoPlayer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class)
				.putExtra("videoUrl", "http://acme.helpdesk.example/api/attachment/seed/printer.mp4");
		VideoPlayer video = (VideoPlayer) new AppDriver().start(VideoPlayer.class, intent);
		assertFalse(video.isFinishing());
		video.findViewById(R.id.video_player_close).performClick();
		assertTrue(video.isFinishing());
	}

	@Test
	public void tapOnThePictureClosesTheViewer() throws Exception {
		PicturesBrowseImageActivity picture = (PicturesBrowseImageActivity) new AppDriver()
				.start(PicturesBrowseImageActivity.class);
		ImageView image = (ImageView) picture.findViewById(R.id.pictures_browse_image);
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up is stamped 50 ms after the down, short enough to count as a tap and not a long
		// press.
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Nothing has finished yet, because the confirmation has not been delivered on the looper.
		assertFalse(picture.isFinishing());
		// a single tap is confirmed once the double-tap time has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(picture.isFinishing());
	}
}
