/*
 * Resizes the view, copies a frame into a bundle under "decoder" and posts it to the handler as
 * message 0.
 */
package h264.com.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;

public class JNICallback {

	public MyView vv;
	public Handler vvhandler;

	public void callback(byte[] pDataBuf, int width, int height)
			throws UnsupportedEncodingException {

		vv.resetwh(width, height);
		Message msg = new Message();
		msg.what = 0;
		Bundle b = new Bundle();
		// Two bytes per pixel: 320x240 gives 153600 bytes.
		int length = width * height * 2;
		byte[] rgbbuf = new byte[length];
		System.arraycopy(pDataBuf, 0, rgbbuf, 0, length);
		b.putByteArray("decoder", rgbbuf);
		msg.setData(b);
		vvhandler.sendMessage(msg);
	}
}
