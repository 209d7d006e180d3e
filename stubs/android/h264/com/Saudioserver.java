/*
 * Stand-in for h264.com.Saudioserver (vendored video-call SDK; the class is missing from the tree
 * and wraps the native audio playback of the far end). Nothing is played here.
 */
package h264.com;

public class Saudioserver {

	public void init() {
	}

	public void free() {
	}
}
