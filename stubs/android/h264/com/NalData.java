/*
 * Stand-in for h264.com.NalData (vendored video-call SDK; the class is missing from the tree):
 * one unit handed to the P2P library for sending.
 */
package h264.com;

public class NalData {
	final int type;
	final byte[] data;
	final int size;
	final int timestamp;

	/**
	 * @param type 0 for audio, 1 for video
	 * @param data the packet; only its first size bytes are sent
	 */
	public NalData(int type, byte[] data, int size, int timestamp) {
		this.type = type;
		this.data = data;
		this.size = size;
		this.timestamp = timestamp;
	}
}
