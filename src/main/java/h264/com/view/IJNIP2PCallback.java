/*
 * Declares one callback taking a method name and a parameter string.
 */
package h264.com.view;

public interface IJNIP2PCallback {
	void callback(String methodname, String parames);
}
