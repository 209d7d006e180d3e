/*
 * Thin wrapper over the P2P library singleton. EstablishP2PConnect passes a callback holding the
 * handler and mode value to the library and starts the acceptor. sendData and DisConnectP2PConnect
 * need that call first, because NIP2PLibrary is set only there.
 */
package h264.com;

import android.os.Handler;

import h264.com.view.IJNIP2PCallback;

public class DataProvider {
	
	JNIP2PLibrary NIP2PLibrary;

	JNIP2PCallback jNIP2PCallback;

	static String p2pAddr = null;
	static String p2pSession = null;
	
	static String content = null;
	
	public int sendData(NalData data) {
		return NIP2PLibrary.SendData(data);
	}
	
	public void EstablishP2PConnect(String p2pserver, String p2pLicence,int canshu,Handler p2phandle,IJNIP2PCallback callback) {
		NIP2PLibrary = JNIP2PLibrary.getInstance();
		jNIP2PCallback = new JNIP2PCallback(callback);
		jNIP2PCallback.CANSHU = canshu;
		jNIP2PCallback.p2phandler = p2phandle;
		NIP2PLibrary.setJNIEnv(jNIP2PCallback);
		NIP2PLibrary.CreateP2pAcceptor(p2pserver, p2pLicence);
	}
	
	public void DisConnectP2PConnect() {	
		NIP2PLibrary.DisConnect();
	}
}
