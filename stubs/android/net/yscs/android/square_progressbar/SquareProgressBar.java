/*
 * Stand-in for net.yscs.android.square_progressbar.SquareProgressBar (square-progressbar library,
 * not served). An image with a progress line drawn clockwise round its square border from the top
 * centre, and optionally the percentage written over it.
 */
package net.yscs.android.square_progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.yscs.android.square_progressbar.utils.PercentStyle;

public class SquareProgressBar extends RelativeLayout {
	private ImageView mImageView;
	private ProgressView mProgressView;
	private boolean mOpacity = false;
	private boolean mClearOnHundred = false;

	public SquareProgressBar(Context context) {
		super(context);
		init(context);
	}

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mProgressView = new ProgressView(context);
		addView(mProgressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWidth(10);
	}

	public void setImage(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	/** The colour of the progress line, as parsed by Color.parseColor (e.g. "#C9C9C9"). */
	public void setColor(String color) {
		mProgressView.mPaint.setColor(Color.parseColor(color));
		mProgressView.invalidate();
	}

	public void setColorRGB(int r, int g, int b) {
		mProgressView.mPaint.setColor(Color.rgb(r, g, b));
		mProgressView.invalidate();
	}

	/** The width of the progress line in dp; the image is inset by the same amount. */
	public void setWidth(int width) {
		int px = Math.round(width * getResources().getDisplayMetrics().density);
		mProgressView.mPaint.setStrokeWidth(px);
		mImageView.setPadding(px, px, px, px);
		mProgressView.invalidate();
	}

	/** When set, the image fades in with the progress: transparent at 0, opaque at 100. */
	public void setOpacity(boolean opacity) {
		mOpacity = opacity;
		applyOpacity();
	}

	/** When set, the line and the percentage disappear once the progress reaches 100. */
	public void setClearOnHundred(boolean clearOnHundred) {
		mClearOnHundred = clearOnHundred;
		mProgressView.invalidate();
	}

	public void setPercentStyle(PercentStyle percentStyle) {
		mProgressView.mPercentStyle = percentStyle;
		mProgressView.invalidate();
	}

	/** Whether the percentage is written over the image. */
	public void showProgress(boolean show) {
		mProgressView.mShowProgress = show;
		mProgressView.invalidate();
	}

	/** The progress in percent, 0 to 100. */
	public void setProgress(double progress) {
		mProgressView.mProgress = Math.max(0d, Math.min(100d, progress));
		applyOpacity();
		mProgressView.invalidate();
	}

	private void applyOpacity() {
		mImageView.setAlpha(mOpacity ? (float) (mProgressView.mProgress / 100d) : 1f);
	}

	private class ProgressView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mBorder = new Path();
		private final Path mSegment = new Path();
		private PercentStyle mPercentStyle;
		private boolean mShowProgress = false;
		private double mProgress = 0d;

		ProgressView(Context context) {
			super(context);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.GREEN);
			mTextPaint.setColor(Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mClearOnHundred && mProgress >= 100d) {
				return;
			}
			float w = getWidth();
			float h = getHeight();
			float half = mPaint.getStrokeWidth() / 2f;
			mBorder.reset();
			mBorder.moveTo(w / 2f, half);
			mBorder.lineTo(w - half, half);
			mBorder.lineTo(w - half, h - half);
			mBorder.lineTo(half, h - half);
			mBorder.lineTo(half, half);
			mBorder.lineTo(w / 2f, half);
			PathMeasure measure = new PathMeasure(mBorder, false);
			mSegment.reset();
			measure.getSegment(0f, (float) (measure.getLength() * mProgress / 100d), mSegment, true);
			canvas.drawPath(mSegment, mPaint);

			if (mShowProgress && mPercentStyle != null) {
				float density = getResources().getDisplayMetrics().density;
				mTextPaint.setTextSize(mPercentStyle.getTextSize() * density);
				mTextPaint.setTextAlign(mPercentStyle.getAlign());
				String text = String.valueOf((int) mProgress) + (mPercentStyle.isPercentSign() ? "%" : "");
				float x;
				if (mPercentStyle.getAlign() == Paint.Align.LEFT) {
					x = mPaint.getStrokeWidth() * 2f;
				} else if (mPercentStyle.getAlign() == Paint.Align.RIGHT) {
					x = w - mPaint.getStrokeWidth() * 2f;
				} else {
					x = w / 2f;
				}
				float y = h / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
				canvas.drawText(text, x, y, mTextPaint);
			}
		}
	}
}
