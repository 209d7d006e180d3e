/*
 * Declares native start, add-data, stop and callback-registration methods behind one lazily
 * created instance, loading the native library when the class initializes.
 */
package h264.com.view;

public class JNILibrary {
	public native int H264DecordStart();

	public native int H264DecordAddData(byte[] data, int datalen);

	public native int H264DecordStop();

	public native void setJNIEnv(JNICallback jniWorker);

	private static JNILibrary jNILibrary = null;

	JNILibrary() {

	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized JNILibrary getInstance() {
		if (jNILibrary == null) {
			jNILibrary = new JNILibrary();
			return jNILibrary;
		}
		return jNILibrary;
	}

	static {
		System.loadLibrary("H264Decod");
	}

}
