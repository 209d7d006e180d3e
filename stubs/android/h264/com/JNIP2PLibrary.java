/*
 * Stand-in for h264.com.JNIP2PLibrary (vendored video-call SDK; the class is missing from the
 * tree and wraps a native P2P library). No native code and no P2P network here: creating the
 * acceptor reports a loopback address and a new session id, then "connected"; disconnecting
 * reports "disconnected" once. Data is accepted while connected but goes nowhere.
 */
package h264.com;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JNIP2PLibrary {
	private static JNIP2PLibrary sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private JNIP2PCallback mCallback;
	private volatile boolean mConnected;

	private JNIP2PLibrary() {
	}

	public static synchronized JNIP2PLibrary getInstance() {
		if (sInstance == null) {
			sInstance = new JNIP2PLibrary();
		}
		return sInstance;
	}

	public void setJNIEnv(JNIP2PCallback callback) {
		mCallback = callback;
	}

	public void CreateP2pAcceptor(String p2pServer, String p2pLicence) {
		final JNIP2PCallback callback = mCallback;
		final String session = UUID.randomUUID().toString();
		mConnected = true;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.callback("127.0.0.1", session);
					callback.state(1);
				}
			}
		});
	}

	/** Returns the number of bytes taken, or -1 when not connected. */
	public int SendData(NalData data) {
		return mConnected ? data.size : -1;
	}

	public void DisConnect() {
		if (!mConnected) {
			return;
		}
		mConnected = false;
		final JNIP2PCallback callback = mCallback;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.state(0);
				}
			}
		});
	}
}
