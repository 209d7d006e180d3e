/*
 * Shows a clear icon in the right compound-drawable slot only while the field is focused and not
 * empty. Lifting a touch over that icon empties the text. Focus changes and text changes both
 * re-check whether the icon shows, and the touch handler acts only while it is showing.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 类名: ClearEditText
 * @description: 带清除按钮的输入框。有焦点且有文字时右侧显示清除图标，点它清空输入。
 *               图标取布局里的 drawableRight，没有设置时用系统的清除图标。
 */
public class ClearEditText extends EditText {

	/*清除图标*/
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClearEditText();
	}

	private void initClearEditText() {
		// Index 2 is the right drawable, so a drawableRight set in XML becomes the clear icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables uses the drawable's current bounds, so they are set to the
		// intrinsic size before the icon is ever shown.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	/*有焦点且有文字时才显示清除图标*/
	private void updateClearIcon() {
		// TextView 的构造里也会回调 onTextChanged，那时图标还没取到
		if (mClearDrawable == null) {
			return;
		}
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		// Drawables are only replaced when visibility actually changes, so typing while the icon
		// is already shown leaves them alone. The left, top and bottom drawables are passed back
		// unchanged.
		if ((drawables[2] != null) != visible) {
			setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在右侧图标的范围内即清空
			boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			// Example: width 300, right padding 10, a 40px icon with no drawable padding. The
			// total right padding is 50, so a hit must land where 250 < x < 290.
			if (onIcon) {
				setText("");
			}
		}
		// The event always goes on to EditText, so focus and cursor handling still run after a
		// clear.
		return super.onTouchEvent(event);
	}
}
