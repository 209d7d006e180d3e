/*
 * Stand-in for h264.com.view.MyView (vendored video-call SDK; the class is missing from the
 * tree): the view that shows the decoded far-end video. resetwh sets the size of the RGB565 frame
 * it shows; the frame is drawn scaled to the view. No decoder runs here, so the frame stays blank.
 */
package h264.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MyView extends View {
	private Bitmap mFrame;
	private final Rect mDest = new Rect();

	public MyView(Context context) {
		super(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resetwh(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		if (mFrame != null && mFrame.getWidth() == width && mFrame.getHeight() == height) {
			return;
		}
		mFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame != null) {
			mDest.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mFrame, null, mDest, null);
		}
	}
}
