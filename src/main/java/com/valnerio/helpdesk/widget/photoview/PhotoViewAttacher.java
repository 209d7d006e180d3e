/*
 * Turns single taps on an ImageView into callbacks that carry the tap position relative to the
 * drawn picture. The constructor registers itself as the view's touch listener, and every event
 * goes to a GestureDetector. On a confirmed single tap, getDisplayRect maps the drawable's bounds
 * through the image matrix to find where the picture sits. Only taps inside that area reach the
 * listener.
 */
package com.valnerio.helpdesk.widget.photoview;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 类名: PhotoViewAttacher
 * @description: 挂在 ImageView 上，单击落在图片上时回调 OnPhotoTapListener，坐标为图片内的相对位置（0~1）
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private final ImageView mImageView;

	private final GestureDetector mGestureDetector;

	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.mImageView = imageView;
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// Example: a display rect with left 40 and width 200, tapped at x 140, gives
					// (140 - 40) / 200 = 0.5.
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * @return 图片在控件里显示的区域，没有图片时为 null
	 */
	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mImageView.getImageMatrix().mapRect(rect);
		// The image matrix works in content coordinates, so the padding is added to match the
		// event's view coordinates.
		rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
		return rect;
	}

	/**
	 * 单击图片的回调，x、y 为点击处在图片内的相对位置
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
