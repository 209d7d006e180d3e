/*
 * Stand-in for h264.com.JNIEncodeLibrary (vendored video-call SDK; the class is missing from the
 * tree and wraps a native encoder). Only the instance is asked for; no library is loaded.
 */
package h264.com;

public class JNIEncodeLibrary {
	private static JNIEncodeLibrary sInstance;

	private JNIEncodeLibrary() {
	}

	public static synchronized JNIEncodeLibrary getInstance() {
		if (sInstance == null) {
			sInstance = new JNIEncodeLibrary();
		}
		return sInstance;
	}
}
