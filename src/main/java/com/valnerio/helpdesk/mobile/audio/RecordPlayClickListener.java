/*
 * Plays a voice attachment from its local recording, from a cached download in the app cache's
 * "voice" folder, or after fetching it through the shared network client into that folder. The
 * player, the playing path and the selected icon live in static fields that every instance shares,
 * so starting a clip in one list first releases what another instance was playing and deselects
 * its icon. Only play and stop write that shared state, and a completion listener calls stop so
 * the icon is deselected when a clip ends. Callers set the clip with setRecordPlayData before
 * calling start.
 */
package com.valnerio.helpdesk.mobile.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;

import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 类名: RecordPlayClickListener
 * @description: 播放语音附件：本地录音直接播放，服务器上的先下载到缓存目录（下载过的不再下载）再播放。
 *               同一时间只播放一段，再点正在播放的语音则停止。播放时语音图标处于选中状态
 */
public class RecordPlayClickListener {

	private static final String TAG = "RecordPlayClickListener";

	/**
	 * 正在播放的播放器、语音和图标，所有列表共用
	 */
	private static MediaPlayer sMediaPlayer;

	/**
	 * Path of the clip now playing; play compares the requested path with it so a second tap on
	 * the same clip acts as a stop.
	 */
	private static String sPlayingPath;

	/**
	 * Icon kept selected while its clip plays; stop deselects it and drops the reference.
	 */
	private static ImageView sPlayingView;

	private final Context mContext;

	private final NetWorkSendRequest mNetWorkRequest;

	/**
	 * Read by start each time it runs, so the latest setRecordPlayData call decides which clip
	 * plays.
	 */
	private Attachment mAttachment;

	private ImageView mImageView;

	public RecordPlayClickListener(Context context, NetWorkSendRequest netWorkRequest) {
		this.mContext = context;
		this.mNetWorkRequest = netWorkRequest;
	}

	/**
	 * 设置下一次 start 播放的语音
	 * 
	 * @param attachment 语音附件
	 * @param imageView 这条语音的图标
	 */
	public void setRecordPlayData(Attachment attachment, ImageView imageView) {
		this.mAttachment = attachment;
		this.mImageView = imageView;
	}

	/**
	 * 其他版本的调用方另传图片域名；下载走共用的网络请求客户端，它已有这个域名
	 */
	public void setRecordPlayData(String host, Attachment attachment, ImageView imageView) {
		setRecordPlayData(attachment, imageView);
	}

	/**
	 * 播放 setRecordPlayData 设置的语音
	 */
	public void start() {
		// Held in a final local so the download callback plays into the icon chosen for this
		// start, even if setRecordPlayData is called again before the download finishes.
		final ImageView imageView = mImageView;
		String localUrl = mAttachment.getLocalUrl();
		// The local recording is used only while its file still exists; otherwise the server copy
		// is tried.
		if (!Strings.isNullOrEmpty(localUrl) && new File(localUrl).exists()) {
			play(localUrl, imageView);
			return;
		}
		String contentUrl = mAttachment.getContentUrl();
		// With no server URL there is nothing to fetch, so the tap does nothing.
		if (Strings.isNullOrEmpty(contentUrl)) {
			return;
		}
		// The cache file name is the content URL with each character other than a letter, digit,
		// dot, underscore or hyphen turned into an underscore, so "a/b c.amr" becomes "a_b_c.amr".
		final File file = new File(new File(mContext.getCacheDir(), "voice"),
				contentUrl.replaceAll("[^A-Za-z0-9._-]", "_"));
		// A file left by an earlier download plays without a new request.
		if (file.exists()) {
			play(file.getAbsolutePath(), imageView);
			return;
		}
		// The voice folder must exist before the client can write the downloaded file into it.
		file.getParentFile().mkdirs();
		// Fills {contentUrl} into the path template; the host comes from the shared network
		// client.
		String url = ValidateUtility.replaceUrlExpression(
				ImmutableMap.of("contentUrl", contentUrl), "/api/attachment/{contentUrl}");
		mNetWorkRequest.get(url, new NetAsynHttpRequestCallBack() {

			@Override
			public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
				// FILEPARSING together with setFile asks the client to store the response in the
				// cache file.
				NetWorkAnalyticalParameters parameters = new NetWorkAnalyticalParameters(
						NetWorkHttpConstant.ResolutionPolicy.FILEPARSING, mContext, url);
				parameters.setFile(file);
				return parameters;
			}

			@Override
			public void sendSuccessMessage(int statusCode,
					NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
				// Plays only if the download actually produced the file.
				if (file.exists()) {
					play(file.getAbsolutePath(), imageView);
				}
			}

			@Override
			public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// 下载失败时删掉不完整的文件，下次点击重新下载
				file.delete();
				Log.i(TAG, "download voice failed, HTTP " + statusCode);
			}
		});
	}

	/**
	 * Stops any current clip first; if the requested path was the one playing, stopping is the
	 * whole effect. Example: tap A plays A, tap A again stops it, tap B while A plays stops A and
	 * starts B.
	 */
	private static void play(String path, final ImageView imageView) {
		// Compared before stop, because stop resets sPlayingPath to null.
		boolean samePath = path.equals(sPlayingPath);
		stop();
		if (samePath) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare loads the clip on the calling thread; on IOException the new player is
			// released and the shared state stays cleared by the earlier stop.
			player.prepare();
		} catch (IOException e) {
			player.release();
			Log.i(TAG, "cannot play " + path + " : " + e.getLocalizedMessage());
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		// Shared state is set only after prepare succeeded, so stop never meets a player that
		// failed to load.
		sMediaPlayer = player;
		sPlayingPath = path;
		sPlayingView = imageView;
		imageView.setSelected(true);
		player.start();
	}

	/**
	 * Each step checks for null, so calling it with nothing playing only clears the path.
	 */
	private static void stop() {
		if (sMediaPlayer != null) {
			sMediaPlayer.release();
			sMediaPlayer = null;
		}
		if (sPlayingView != null) {
			sPlayingView.setSelected(false);
			sPlayingView = null;
		}
		sPlayingPath = null;
	}
}
