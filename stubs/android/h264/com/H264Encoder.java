/*
 * Stand-in for h264.com.H264Encoder (vendored video-call SDK; the class is missing from the tree
 * and feeds camera preview frames to a native H.264 encoder). No H.264 codec here: each NV21
 * preview frame is turned as asked (rotateYUV420SP), put behind the 14-byte packet header the SDK
 * uses (see intializeRTP_SPocketBuffer) and handed to the DataProvider unencoded.
 */
package h264.com;

import android.hardware.Camera;
import android.os.SystemClock;

public class H264Encoder implements Camera.PreviewCallback {

	/** How the preview frame is turned, clockwise, before it is sent. */
	public enum rotateYUV420SP {
		rotate_0, rotate_90, rotate_270
	}

	private static final int HEADER_SIZE = 14;
	private static final byte[] SSRC = { (byte) 0xAF, (byte) 0x3F, (byte) 0x88, (byte) 0x88 };
	private static short sVideoSequence = 0;
	private static short sAudioSequence = 0;

	/** Set once audio packets have started going out. */
	public static boolean Astart = false;

	private final DataProvider mDataProvider;
	/** Size of the frames sent, after turning. */
	private final int mWidth;
	private final int mHeight;
	private final rotateYUV420SP mRotate;
	private final long mStartTime = SystemClock.elapsedRealtime();
	private byte[] mPacket;
	private volatile boolean mOpenCamera = true;
	private volatile boolean mCleared = false;

	/**
	 * @param width width of the frames sent; for rotate_90 and rotate_270 that is the preview height
	 * @param height height of the frames sent; for rotate_90 and rotate_270 that is the preview width
	 */
	public H264Encoder(DataProvider dataProvider, int width, int height, rotateYUV420SP rotate) {
		mDataProvider = dataProvider;
		mWidth = width;
		mHeight = height;
		mRotate = rotate;
	}

	/** Whether the local camera is sent; when false, frames are dropped. */
	public void setOpencamera(boolean open) {
		mOpenCamera = open;
	}

	/** Stops this encoder for good and frees its buffer. */
	public void clearAll() {
		mCleared = true;
		mPacket = null;
	}

	/**
	 * Writes the 14-byte header of an audio packet at the start of buffer: version byte 0x80,
	 * 0xa2, the audio sequence number and the timestamp (both big-endian), the SSRC, then 1 (audio)
	 * and 0. The payload follows from offset 14.
	 */
	public static void intializeRTP_SPocketBuffer(byte[] buffer, int timestamp) {
		short sequence;
		synchronized (H264Encoder.class) {
			sequence = sAudioSequence++;
		}
		writeHeader(buffer, sequence, timestamp, (byte) 1);
	}

	private static void writeHeader(byte[] buffer, short sequence, int timestamp, byte kind) {
		buffer[0] = (byte) 0x80;
		buffer[1] = (byte) 0xa2;
		buffer[2] = (byte) (sequence >> 8);
		buffer[3] = (byte) sequence;
		buffer[4] = (byte) (timestamp >> 24);
		buffer[5] = (byte) (timestamp >> 16);
		buffer[6] = (byte) (timestamp >> 8);
		buffer[7] = (byte) timestamp;
		System.arraycopy(SSRC, 0, buffer, 8, 4);
		buffer[12] = kind;
		buffer[13] = 0;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		int frameSize = mWidth * mHeight * 3 / 2;
		if (!mOpenCamera || mCleared || data == null || data.length < frameSize) {
			return;
		}
		if (mPacket == null) {
			mPacket = new byte[HEADER_SIZE + frameSize];
		}
		byte[] packet = mPacket;
		int timestamp = (int) (SystemClock.elapsedRealtime() - mStartTime);
		short sequence;
		synchronized (H264Encoder.class) {
			sequence = sVideoSequence++;
		}
		writeHeader(packet, sequence, timestamp, (byte) 0);
		switch (mRotate) {
			case rotate_90:
				rotate(data, mHeight, mWidth, packet, true);
				break;
			case rotate_270:
				rotate(data, mHeight, mWidth, packet, false);
				break;
			default:
				System.arraycopy(data, 0, packet, HEADER_SIZE, frameSize);
				break;
		}
		mDataProvider.sendData(new NalData(1, packet, HEADER_SIZE + frameSize, timestamp));
	}

	/**
	 * Turns an NV21 frame of inWidth x inHeight by 90 degrees (clockwise, or counter-clockwise)
	 * into out, from offset HEADER_SIZE, as an NV21 frame of inHeight x inWidth.
	 */
	private static void rotate(byte[] in, int inWidth, int inHeight, byte[] out, boolean clockwise) {
		int outWidth = inHeight;
		int outHeight = inWidth;
		int o = HEADER_SIZE;
		for (int y = 0; y < outHeight; y++) {
			for (int x = 0; x < outWidth; x++) {
				int sx = clockwise ? y : inWidth - 1 - y;
				int sy = clockwise ? inHeight - 1 - x : x;
				out[o + y * outWidth + x] = in[sy * inWidth + sx];
			}
		}
		int inUv = inWidth * inHeight;
		int outUv = o + outWidth * outHeight;
		int inPairsW = inWidth / 2;
		int inPairsH = inHeight / 2;
		int outPairsW = inPairsH;
		int outPairsH = inPairsW;
		for (int y = 0; y < outPairsH; y++) {
			for (int x = 0; x < outPairsW; x++) {
				int sx = clockwise ? y : inPairsW - 1 - y;
				int sy = clockwise ? inPairsH - 1 - x : x;
				int src = inUv + (sy * inPairsW + sx) * 2;
				int dst = outUv + (y * outPairsW + x) * 2;
				out[dst] = in[src];
				out[dst + 1] = in[src + 1];
			}
		}
	}
}
