/*
 * Clips the whole drawing of the view, background and image alike, to a rounded rectangle. The
 * path is rebuilt whenever the view's size changes and is reused on every draw.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 类名: RoundAngleImageView
 * @description: 四个角是圆角的 ImageView（圆角半径 10dp），图片和背景都裁在圆角矩形里。
 */
public class RoundAngleImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 10f;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRoundAngle();
	}

	private void initRoundAngle() {
		// Converts 10dp to pixels, for example 30px at a display density of 3.
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRect.set(0, 0, w, h);
		mClipPath.reset();
		// The path is rebuilt only here, so draw reuses the same path each frame until the size
		// changes again.
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// save and restore keep the clip from affecting whatever the canvas draws after this view.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.draw(canvas);
		canvas.restore();
	}
}
