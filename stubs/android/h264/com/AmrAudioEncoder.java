/*
 * Stand-in for h264.com.AmrAudioEncoder (vendored video-call SDK; the class is missing from the
 * tree and records the microphone into AMR frames). No microphone and no AMR codec here: the
 * encoder keeps its recording state, but records nothing.
 */
package h264.com;

import android.content.Context;

public class AmrAudioEncoder {
	private static AmrAudioEncoder sInstance;

	public boolean isAudioRecording = false;

	private AmrAudioEncoder() {
	}

	public static synchronized AmrAudioEncoder getArmAudioEncoderInstance() {
		if (sInstance == null) {
			sInstance = new AmrAudioEncoder();
		}
		return sInstance;
	}

	public void initArmAudioEncoder(Context context, DataProvider dataProvider) {
	}

	public void start() {
		isAudioRecording = true;
	}

	/** Records again after stop(). */
	public void open() {
		isAudioRecording = true;
	}

	public void stop() {
		isAudioRecording = false;
	}

	public void release() {
		isAudioRecording = false;
	}
}
