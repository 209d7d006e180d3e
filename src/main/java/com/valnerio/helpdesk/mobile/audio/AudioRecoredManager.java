/*
 * Records microphone audio to a new AMR file per take and reports a volume level every 100 ms on
 * the main thread while recording. startRecording first stops any running take, then prepares and
 * starts a MediaRecorder; the recorder, start time and level timer are set only after that
 * succeeds. stopRecording cancels the timer, stops and releases the recorder, and returns the
 * elapsed milliseconds, or 0 with the file deleted when stop fails.
 */
package com.valnerio.helpdesk.mobile.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.valnerio.helpdesk.mobile.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

/**
 * 类名: AudioRecoredManager
 * @description: 录音管理：用 MediaRecorder 把语音录成 AMR 文件（SD卡 eweihelp/voice 目录），
 *               录音时每 100 毫秒把音量等级通知给 UpdateMicStatusListener
 */
public class AudioRecoredManager {

	/**
	 * 音量变化监听
	 */
	public interface UpdateMicStatusListener {
		/**
		 * @param level 音量等级：20*log10(最大振幅) 的分贝数除以 10，安静时约 2 到 4，最大为 9
		 */
		void updateMicStatus(int level);
	}

	private static final long LEVEL_INTERVAL = 100;

	private final Context mContext;

	private final UpdateMicStatusListener mUpdateMicStatusListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MediaRecorder mMediaRecorder;

	private File mRecAudioFile;

	private long mStartTime;

	private final Runnable mUpdateMicStatusTimer = new Runnable() {
		@Override
		public void run() {
			if (mMediaRecorder != null) {
				int amplitude = mMediaRecorder.getMaxAmplitude();
				// The level is decibels divided by 10 and truncated: amplitude 1000 gives 20*3/10
				// = 6, and 32767 gives about 9.03, so 9. Amplitude 0 or 1 gives 0, which also
				// avoids log10 of 0.
				int level = amplitude > 1 ? (int) (20 * Math.log10(amplitude) / 10) : 0;
				mUpdateMicStatusListener.updateMicStatus(level);
				// The runnable reschedules itself, and the loop ends once stopRecording removes
				// it.
				mHandler.postDelayed(this, LEVEL_INTERVAL);
			}
		}
	};

	public AudioRecoredManager(Context context, UpdateMicStatusListener listener) {
		this.mContext = context;
		this.mUpdateMicStatusListener = listener;
	}

	/**
	 * 开始录音，每次录到一个新文件。正在录音时先结束上一段
	 * 
	 * @throws IOException 无法准备录音（例如文件无法创建）
	 */
	public void startRecording() throws IOException {
		stopRecording();
		mRecAudioFile = new File(CommonUtils.getSDcardPath("eweihelp", "voice"),
				System.currentTimeMillis() + ".amr");
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(mRecAudioFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// Releases the unstarted recorder so a failed start holds no native recorder;
			// mMediaRecorder stays null, so stopRecording returns 0.
			recorder.release();
			throw e;
		}
		mMediaRecorder = recorder;
		mStartTime = System.currentTimeMillis();
		mHandler.post(mUpdateMicStatusTimer);
	}

	/**
	 * 结束录音
	 * 
	 * @return 录音的时长（毫秒）；没有在录音，或录得太短没有有效数据（文件已删除）时为 0
	 */
	public long stopRecording() {
		if (mMediaRecorder == null) {
			return 0;
		}
		mHandler.removeCallbacks(mUpdateMicStatusTimer);
		// The duration is measured before stop, so it covers the time up to this call.
		long duration = System.currentTimeMillis() - mStartTime;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop 在还没有录到数据时抛出异常，这段录音无效
			duration = 0;
			mRecAudioFile.delete();
		} finally {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		return duration;
	}

	/**
	 * 最近一段录音的文件，还没有录过时为 null
	 */
	public File getmRecAudioFile() {
		return mRecAudioFile;
	}
}
