/*
 * Stand-in for h264.com.JNIP2PCallback (vendored video-call SDK; the class is missing from the
 * tree): what the P2P library calls back. The local address and session go to the
 * IJNIP2PCallback (when there is one); connection states go to p2phandler as the message's what:
 * 1 connected, 0 disconnected, -1 error.
 */
package h264.com;

import android.os.Handler;

import h264.com.view.IJNIP2PCallback;

public class JNIP2PCallback {
	public int CANSHU;
	public Handler p2phandler;
	private final IJNIP2PCallback mCallback;

	public JNIP2PCallback(IJNIP2PCallback callback) {
		mCallback = callback;
	}

	void callback(String p2pAddress, String p2pSession) {
		if (mCallback != null) {
			mCallback.callback(p2pAddress, p2pSession);
		}
	}

	void state(int what) {
		if (p2phandler != null) {
			p2phandler.sendEmptyMessage(what);
		}
	}
}
