/*
 * Drives an incoming video call screen. It reads the call request from the launching intent,
 * fetches and shows the caller's name and photo, rings, and declines the call if nobody answers
 * within 30 seconds. Answering builds a P2pLiveVideoProvider: its connection callback posts the
 * accept request, its connected state starts the call timer and takes a picture, and the picture
 * callback starts audio and attaches an H264Encoder to the camera preview so frames go to the
 * provider's DataProvider. Hanging up, a camera that fails to open, a disconnect or connection
 * exception, and a "cancel_video_call" broadcast all end in cancelVideo, which releases the
 * provider and finishes.
 */
package com.valnerio.helpdesk.mobile.ui.live.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CameraSurfaceView;
import com.valnerio.helpdesk.mobile.weight.ChooseButton;
import com.valnerio.helpdesk.mobile.weight.DrawableCenterButton;
import com.valnerio.helpdesk.mobile.weight.RoundAngleImageView;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import h264.com.H264Encoder;
import h264.com.view.IJNIP2PCallback;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class EweiLiveVideoActivity extends BaseActivity implements CameraSurfaceView.InitCameraCallback, View.OnClickListener,
		NetAsynHttpRequestCallBack, IJNIP2PCallback, P2pLiveVideoProvider.LiveVideoProviderStateListener, Camera.PictureCallback {

	/**
	 * Created in onCreate as a SCREEN_DIM_WAKE_LOCK, acquired in onResume and released in onPause,
	 * so those two calls must stay paired.
	 */
	private PowerManager.WakeLock mWakeLock;// 锁屏
	/**
	 * Null until the answer button is pressed, and set back to null by
	 * releaseP2pLiveVideoProvider; the voice toggle and camera binding use it directly, so they
	 * rely on the call having been answered.
	 */
	private P2pLiveVideoProvider mP2pLiveVideoProvider;
	
	
	private FrameLayout mFrameLayout;
	private RoundAngleImageView mUserImageView;
	/**
	 * Decoded from the "request_call_message" extra; supplies "requesterId", "p2p_server" and
	 * "p2p_license".
	 */
	private Map<String, String> mRequestMaps;
	private TimerTask mTimerTask;
	private Button mSwitchCamera;
	private TextView mRequestUserName;
	private LinearLayout mLinearLayout;
	private TextView mLiveVideoTilteView;
	private Chronometer mChronometer;
	private ChooseButton mVideoHandsFree;
	private ChooseButton mVideoLive;
	private ChooseButton mVideoVoice;
	private DrawableCenterButton mHangUpButton;
	private DrawableCenterButton mAnswerButton;
	private MediaPlayer mMediaPlayer;
	private CameraSurfaceView mCameraSurfaceView;
	/**
	 * Null until the first bindCameraCallback, which clears and replaces it on each binding; the
	 * video toggle checks for null before using it.
	 */
	private H264Encoder mH264encoder;

	/**
	 * A cancelled Timer cannot schedule again, so once answered or destroyed this screen cannot
	 * restart its timeout.
	 */
	private final Timer mTimer = new Timer();
	/**
	 * Set by requestLiveVideoUserInfo and sent with the reject request.
	 */
	private String mRequesterId;
	/**
	 * The timer task runs on the Timer's own thread and posts here, so rejectVideo and cancelVideo
	 * run on the thread that built this handler rather than on the timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Matches the what value posted by the timeout task in initLiveVideoView.
			if (msg.what == 30000) { // 未接听超时
				rejectVideo(mRequesterId);
				cancelVideo();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ewei_live_video);

		mFrameLayout = (FrameLayout) findViewById(R.id.camera_surface_view);
		// Built in code and added to the layout frame; it reports whether the camera opened
		// through onInitResult.
		mCameraSurfaceView = new CameraSurfaceView(this);
		mCameraSurfaceView.setInitCameraCallback(this);
		mFrameLayout.addView(mCameraSurfaceView);
		mLiveVideoTilteView = (TextView) findViewById(R.id.live_video_tilte);
		mChronometer = (Chronometer) findViewById(R.id.live_chronometer);
		mChronometer.setFormat("%s");
		mUserImageView = (RoundAngleImageView) findViewById(R.id.live_video_image);
		mRequestUserName = (TextView) findViewById(R.id.live_video_request_user_name);
		mHangUpButton = (DrawableCenterButton) findViewById(R.id.live_vidoe_hang_up);
		mAnswerButton = (DrawableCenterButton) findViewById(R.id.live_vidoe_answer);
		mLinearLayout = (LinearLayout) findViewById(R.id.video_tools_layout);
		mVideoHandsFree = (ChooseButton) findViewById(R.id.video_hands_free);
		mVideoLive = (ChooseButton) findViewById(R.id.video_live);
		mVideoVoice = (ChooseButton) findViewById(R.id.video_vice);
		mSwitchCamera = (Button) findViewById(R.id.switch_camera_btn);
		mHangUpButton.setOnClickListener(this);
		mAnswerButton.setOnClickListener(this);
		mVideoHandsFree.setOnClickListener(this);
		mVideoLive.setOnClickListener(this);
		mVideoVoice.setOnClickListener(this);
		mSwitchCamera.setOnClickListener(this);
		// Called after the views are bound because the user-info response later writes into
		// mRequestUserName and mUserImageView.
		initLiveVideoView();
		registerBoradcastReceiver();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; it is held only between onResume and onPause.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"My Tag");

	}

	@Override
	public void onInitResult(boolean isOpen) {
		if (!isOpen) {
			rejectVideo(mRequesterId);
			cancelVideo();
		}

	}

	@Override
	protected void onResume() {
		mWakeLock.acquire();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mWakeLock.release();
		super.onPause();

	}

	private void initLiveVideoView() {
		// The launching intent must carry extras with a JSON object of string pairs under
		// "request_call_message".
		String temp = getIntent().getExtras().getString("request_call_message");
		// The anonymous subclass keeps the Map<String, String> type for Gson to read.
		TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {
		};
		mRequestMaps = GJsonManagement.getInstance().fromJson(temp, typeToken);
		// Also stores the requester id in mRequesterId for later reject requests.
		requestLiveVideoUserInfo(mRequestMaps.get("requesterId"));
		// Loops until stopRingTone, which every button click calls.
		PlayRingTone(RingtoneManager.TYPE_RINGTONE);

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 30000;
				handler.sendMessage(message);
			}
		};

		// Fires once. Answering or closing the screen cancels mTimer, which also stops it from
		// scheduling anything again.
		mTimer.schedule(mTimerTask, 30000);
	}

	/**
	 * The response comes back through sendSuccessMessage, which recognises it by its url.
	 */
	private void requestLiveVideoUserInfo(String userID) {
		mRequesterId = userID;
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("userid",
				userID);
		mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens,
				"/api/user/{userid}.json"), this);

	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this,
				url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters,
			Header[] headerArray, Object object) {

		// An empty body is reported as a network error for every request type.
		if (!Optional.fromNullable(object).isPresent()) {
			showCroutonMessage(R.string.network_errer, Style.ALERT,
					Configuration.DEFAULT);
			return;
		}
		// Accept and reject posts need no further handling; only the user-info response is parsed
		// below.
		if (analyticalParameters.getUrl().equals("/api/accept_video_call.json")
				|| analyticalParameters.getUrl().equals(
						"/api/reject_video_call.json")) {
			return;
		}
		TypeToken<ResultCodeObject<User>> typeToken = new TypeToken<ResultCodeObject<User>>() {
		};
		ResultCodeObject<User> resultCodeObject = GJsonManagement.getInstance()
				.fromJson(object.toString(), typeToken);
		boolean present = Optional.fromNullable(resultCodeObject).isPresent();
		// Only a parsed result with status "0" fills in the caller's name and photo.
		if (present && resultCodeObject.getStatus().equals("0")) {
			mRequestUserName.setText(resultCodeObject.getResult().getName());
			getRequestUserImage(resultCodeObject.getResult());
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);

	}

	/**
	 * The photo is optional; with none, the image view is left as it is. The image url is the
	 * client host followed by the attachment path built from the photo's content url.
	 */
	private void getRequestUserImage(User user) {
		if (Optional.fromNullable(user.getPhoto()).isPresent()) {
			Map<String, Object> tokens = ImmutableMap.<String, Object> of(

			"contentUrl", user.getPhoto().getContentUrl());
			String url = getEweiHelpApplication().getNetWorkHttpClient()
					.getmNetWorkHttpClientHost()
					+ ValidateUtility.replaceUrlExpression(tokens,
							"/api/attachment/{contentUrl}");
			getImageFetcher().setLoadingImage(R.drawable.loading_imae_icon);
			getImageFetcher().loadImage(url, mUserImageView);
		}
	}

	/**
	 * Stops any current player first, so at most one tone loops; returns quietly when there is no
	 * default ringtone or the player cannot be created.
	 */
	private void PlayRingTone(int type) {
		stopRingTone();
		Uri ringtoneUri = getDefaultRingtoneUri(this, type);
		if (ringtoneUri == null) {
			return;
		}
		mMediaPlayer = MediaPlayer.create(this, ringtoneUri);
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.setLooping(true);
		mMediaPlayer.start();
	}

	/**
	 * Can be called any number of times; the field always ends up null.
	 */
	private void stopRingTone() {
		if (Optional.fromNullable(mMediaPlayer).isPresent()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}

		mMediaPlayer = null;

	}

	@SuppressWarnings("deprecation")
	private Uri getDefaultRingtoneUri(Context ctx, int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(ctx, type);
	}

	@Override
	public void onClick(View v) {
		// Any button press silences the ringing first.
		stopRingTone();
		switch (v.getId()) {
		case R.id.video_hands_free:
			// ChooseButton does not toggle itself; the state after toggling decides whether the
			// speakerphone is on.
			if (mVideoHandsFree.getButtonState()) {
				mVideoHandsFree.setButtonSelectd(false);
			} else {
				mVideoHandsFree.setButtonSelectd(true);
			}
			CommonUtils.setSpeakerphoneOn(mVideoHandsFree.getButtonState(),
					this);
			break;
		case R.id.video_vice:
			// Selected means muted: selecting stops the audio encoder and deselecting reopens it.
			if (mVideoVoice.getButtonState()) {
				mVideoVoice.setButtonSelectd(false);
				mP2pLiveVideoProvider.openAmraudioencod();
			} else {
				mVideoVoice.setButtonSelectd(true);
				mP2pLiveVideoProvider.stopAmraudioencod();
			}
			break;
		case R.id.video_live:
			// Before the first camera binding there is no encoder, so the toggle does nothing.
			if (!Optional.fromNullable(mH264encoder).isPresent()) {
				break;
			}
			// Selected means the camera feed is off: deselecting turns it on again through
			// setOpencamera(true).
			if (mVideoLive.getButtonState()) {
				mH264encoder.setOpencamera(true);
				mVideoLive.setButtonSelectd(false);

			} else {
				mH264encoder.setOpencamera(false);
				mVideoLive.setButtonSelectd(true);
			}
			break;
		case R.id.live_vidoe_hang_up:
			rejectVideo(mRequesterId);
			cancelVideo();
			break;
		case R.id.live_vidoe_answer:
			// Stops the 30-second timeout so an answered call is not declined. Building the
			// provider starts the P2P connection; its callback then reaches callback() and
			// agreedVideo.
			mTimer.cancel();
			mLiveVideoTilteView.setText("正在连接中...");
			mAnswerButton.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			mSwitchCamera.setVisibility(View.VISIBLE);
			CommonUtils.setSpeakerphoneOn(true, this);
			String p2pserver = mRequestMaps.get("p2p_server");
			String p2pLicence = mRequestMaps.get("p2p_license");
			mP2pLiveVideoProvider = new P2pLiveVideoProvider(this, p2pserver,
					p2pLicence, this);
			
			// Connection state messages reach p2pConnected, p2pDisconnect and
			// p2pConnectionException through this listener.
			mP2pLiveVideoProvider.setLiveVideoProviderStateListener(this);
			break;
		case R.id.switch_camera_btn:
			// After switching, the preview callback is bound again with the new camera's facing so
			// the encoder's rotation and size match it.
			mCameraSurfaceView.switchCamera();

			Camera camera = mCameraSurfaceView.getCamera();
			bindCameraCallback(camera,
					mCameraSurfaceView.getCameraPostion());
			break;
		}

	}

	/**
	 * Shared exit for timeout, hang-up, camera failure, disconnect, exception and broadcast, so it
	 * may run more than once; releaseP2pLiveVideoProvider copes with an already-cleared provider.
	 */
	private void cancelVideo() {
		mChronometer.stop();
		releaseP2pLiveVideoProvider();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cleanup is repeated here so that leaving the screen by any route cancels the timeout,
		// stops ringing, releases the provider and unregisters the receiver registered in
		// onCreate.
		mTimer.cancel();
		stopRingTone();
		releaseP2pLiveVideoProvider();
		unregisterBoradcastReceiver();
		super.onDestroy();
	}

	@Override
	public void callback(String p2pAddress, String p2pSession) {
		agreedVideo(p2pAddress, p2pSession, mRequestMaps.get("requesterId"));
	}

	private void agreedVideo(String p2pAddress, String p2pSession, String userID) {
		Map<String, String> paramMaps = new HashMap<String, String>();
		paramMaps.put("p2p_address", p2pAddress);
		paramMaps.put("session", p2pSession);
		paramMaps.put("userId", userID);
		// The body is a JSON object with "p2p_address", "session" and "userId", sent under the
		// "address" parameter.
		NetWorkRequestParams params = new NetWorkRequestParams("address",
				GJsonManagement.getInstance().toJson(paramMaps, false));
		params.setUseExistingJsonStreamer(true);
		mNetWorkRequest.post("/api/accept_video_call.json", params, this);

	}

	/**
	 * Sends only the requester's id; the response is ignored in sendSuccessMessage.
	 */
	private void rejectVideo(String userID) {
		Map<String, String> paramMaps = new HashMap<String, String>();
		paramMaps.put("userId", userID);
		NetWorkRequestParams params = new NetWorkRequestParams("address",
				GJsonManagement.getInstance().toJson(paramMaps, false));
		params.setUseExistingJsonStreamer(true);
		mNetWorkRequest.post("/api/reject_video_call.json", params, this);
	}

	private void releaseP2pLiveVideoProvider() {
		// The field is cleared on the calling thread before the release thread starts, so later
		// calls find nothing to release.
		final P2pLiveVideoProvider provider = mP2pLiveVideoProvider;
		mP2pLiveVideoProvider = null;
		// realseAll runs on a new thread, keeping the disconnect and audio release off the calling
		// thread.
		new Thread() {
			@Override
			public void run() {
				// Works on the provider taken above. Calls from cancelVideo and onDestroy may
				// both get here; the later one finds the field already cleared.
				if (Optional.fromNullable(provider).isPresent()) {
					provider.realseAll();
				}
				
			}

		}.start();

	}

	@Override
	public void p2pDisconnect() {
		
		// The provider's handler also calls its own realseAll after this, so release can run twice
		// for one disconnect.
		cancelVideo();
	}
	
	

	@Override
	public void p2pConnected() {
		mLiveVideoTilteView.setVisibility(View.GONE);
		mUserImageView.setVisibility(View.GONE);
		mRequestUserName.setVisibility(View.GONE);
		mChronometer.setVisibility(View.VISIBLE);
		mFrameLayout.setVisibility(View.VISIBLE);
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
		mCameraSurfaceView.takePicture(this);
	}

	@Override
	public void p2pConnectionException() {
		
		cancelVideo();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The picture data is unused; the callback starts audio and then binds the encoder, which
		// also restarts the preview that stops after a picture is taken.
		mP2pLiveVideoProvider.start();
		bindCameraCallback(camera, mCameraSurfaceView.getCameraPostion());
		
		
	}
	
	 /**
	  * Sets the camera parameters, clears any old encoder, builds a new one on the provider's
	  * DataProvider, then attaches it as the preview callback and restarts the preview. For the
	  * back and front cameras the width and height are passed swapped with a 270 or 90 rotation;
	  * for example, a 640x480 preview on the back camera gives height 480, width 640 and
	  * rotate_270.
	  */
	 private void bindCameraCallback(Camera camera, int position) {

		 Camera.Size is = setCameraParameters(camera);
		 if (Optional.fromNullable(mH264encoder).isPresent())
		 {
			 mH264encoder.clearAll();
		 }	
		 

		if (position == Camera.CameraInfo.CAMERA_FACING_BACK)
			mH264encoder = new H264Encoder(mP2pLiveVideoProvider.getDataProvider(), is.height, is.width,
					H264Encoder.rotateYUV420SP.rotate_270);
		else if (position == Camera.CameraInfo.CAMERA_FACING_FRONT)
			mH264encoder = new H264Encoder(mP2pLiveVideoProvider.getDataProvider(), is.height, is.width,
					H264Encoder.rotateYUV420SP.rotate_90);
		else
			mH264encoder = new H264Encoder(mP2pLiveVideoProvider.getDataProvider(), is.width, is.height,
					H264Encoder.rotateYUV420SP.rotate_0);
		 camera.setPreviewCallback(mH264encoder); // 设置摄像头的數據回调函数
		 camera.startPreview(); // 开始预览摄像头获取的数据
		
	 }

	/**
	 * Orders sizes by width alone, smallest first; sizes of equal width compare as equal.
	 */
	public class CameraSizeComparator implements Comparator<Camera.Size> {
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	private final CameraSizeComparator sizeComparator = new CameraSizeComparator();
	/**
	 * True when width/height is within 0.2 of rate; for example 640x480 gives 1.333, which is
	 * 0.033 from 1.3 and passes, while 1280x720 gives 1.778 and fails.
	 */
	public boolean equalRate(Camera.Size s, float rate) {
		float r = (float) (s.width) / (float) (s.height);
		if (Math.abs(r - rate) <= 0.2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 选择预览尺寸并设置相机参数
	 * 
	 * @param camera
	 * @return 选中的预览尺寸
	 */
	private Camera.Size setCameraParameters(Camera camera) {
		Camera.Parameters parameter = camera.getParameters();
		List<Camera.Size> sizeList = parameter.getSupportedPreviewSizes();
		Collections.sort(sizeList, sizeComparator);// 按宽度对所有支持的Size排序
		Camera.Size size = null;
		boolean isgetsize = false;
		// Starts at index 1, so the narrowest size is only used as a fallback; with sizes 176x144,
		// 320x240, 640x480 the loop stops at 320x240.
		for (int i = 1; i < sizeList.size(); i++) {
			size = sizeList.get(i);
			if(equalRate(size, 1.3f)){
				isgetsize=true;
				break;
			}
		}
		// With no near-4:3 match, the narrowest size is used; with an empty list, size stays null
		// and no preview size is set.
		if(isgetsize ||sizeList.size()<=0 ){
			 
		}else{
			size = sizeList.get(0);
		}
		if (size != null)
			parameter.setPreviewSize(size.width, size.height);
		isSetPictureFormat(parameter);
		camera.setParameters(parameter);
		return size;

	}

	/**
	 * JPEG is set only when the camera lists it; the Integer is unboxed for the comparison.
	 */
	private void isSetPictureFormat(Camera.Parameters parameter) {
		List<Integer> supported = parameter.getSupportedPictureFormats();
		boolean issetparm = false;
		for (Integer cur : supported) {

			if (cur == ImageFormat.JPEG) {
				issetparm = true;
				break;
			}

		}
		if (issetparm) {
			parameter.setPictureFormat(ImageFormat.JPEG);
		}
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, which keeps the pair balanced over the
	 * activity's life.
	 */
	public void registerBoradcastReceiver() {
	    IntentFilter myIntentFilter = new IntentFilter();
	    myIntentFilter.addAction("cancel_video_call");
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
	    
	}
	/**
	 * A "cancel_video_call" broadcast ends the call the same way a hang-up does, but without
	 * sending a reject.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	       if(intent.getAction().equals("cancel_video_call")){
	    	   cancelVideo();
	       }
	    }
	};
	private void unregisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	    
	}
}
