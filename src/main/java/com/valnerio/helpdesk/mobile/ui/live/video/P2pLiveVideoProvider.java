/*
 * Wraps one P2P call session. The constructor opens the connection through a DataProvider, binds
 * the shared AmrAudioEncoder instance to it and starts an Saudioserver. Connection state arrives
 * as messages on p2pHandler and is passed to the listener, and a disconnect also releases
 * everything. start begins audio recording once, openAmraudioencod and stopAmraudioencod toggle
 * it, and realseAll tears down audio, the audio server and the connection.
 */
package com.valnerio.helpdesk.mobile.ui.live.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.common.base.Optional;

import h264.com.AmrAudioEncoder;
import h264.com.DataProvider;
import h264.com.Saudioserver;
import h264.com.view.IJNIP2PCallback;

public class P2pLiveVideoProvider {

	public interface LiveVideoProviderStateListener {
		void p2pDisconnect();
		void p2pConnected();
		void p2pConnectionException();
	}

	private DataProvider mDataProvider;
	private Activity mActivity;
	private IJNIP2PCallback mJNIP2PCallback;

	private LiveVideoProviderStateListener mLiveVideoProviderStateListener;
	
	private AmrAudioEncoder mAmraudioencod;
	private Saudioserver mSaudioserver;
	
	private boolean mAmrecording = false;

	public P2pLiveVideoProvider(Activity activity, String p2pserver,
			String p2pLicence, IJNIP2PCallback p2PCallback) {
		mActivity = activity;
		mJNIP2PCallback = p2PCallback;
		initP2pProvider(p2pserver, p2pLicence);

	}
	private void initP2pProvider(String p2pserver, String p2pLicence){
		mDataProvider = new DataProvider();
		// State messages go to p2pHandler, and the callback passed in receives the session's
		// address and session id.
		mDataProvider.EstablishP2PConnect(p2pserver, p2pLicence, 1, p2pHandler,
				mJNIP2PCallback);
		// A shared instance, bound here to this session's DataProvider.
		mAmraudioencod = AmrAudioEncoder.getArmAudioEncoderInstance();
		mAmraudioencod.initArmAudioEncoder(mActivity, mDataProvider);
		mSaudioserver = new Saudioserver();
		mSaudioserver.init();
	}

	public void setLiveVideoProviderStateListener(
			LiveVideoProviderStateListener liveVideoProviderStateListener) {
		mLiveVideoProviderStateListener = liveVideoProviderStateListener;
	}

	
	public DataProvider getDataProvider(){
		return mDataProvider;
	}
	@SuppressLint("HandlerLeak")
	private Handler p2pHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 连接成功
				if (Optional.fromNullable(mLiveVideoProviderStateListener)
						.isPresent()) {
					mLiveVideoProviderStateListener.p2pConnected();
				}
				break;
			case 0:// 连接断开
				if (Optional.fromNullable(mLiveVideoProviderStateListener)
						.isPresent()) {
					mLiveVideoProviderStateListener.p2pDisconnect();
				}					
				// Releases after notifying the listener, whose own cleanup may call realseAll
				// again.
				realseAll();
				break;
			case -1:
				if (Optional.fromNullable(mLiveVideoProviderStateListener)
						.isPresent()) {
					mLiveVideoProviderStateListener.p2pConnectionException();
				}	
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void start(){
		// The flag stops the audio encoder from being started twice if the picture callback fires
		// again.
		if (!mAmrecording) {
			mAmraudioencod.start();
			mAmrecording = true;
		}
	}
	
	public void openAmraudioencod(){
		mAmraudioencod.open();
	}
	
	public void stopAmraudioencod(){
		mAmraudioencod.stop();
	}
	
	/**
	 * Can run more than once: audio is released only if it was started, the audio server is freed
	 * once, and the disconnect is repeated on each call.
	 */
	public void realseAll(){
		if (mAmrecording) {
			mAmraudioencod.isAudioRecording = false;
			mAmraudioencod.release();
			mAmrecording = false;
		}
		if (mSaudioserver != null) {
			mSaudioserver.free();
			mSaudioserver = null;
		}
		if(mDataProvider !=null){
			mDataProvider.DisConnectP2PConnect();
		}
	}
}
