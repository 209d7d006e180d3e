/*
 * A Button whose background swaps between two drawable resources according to a selected flag. The
 * ids and the starting flag come from XML attributes or from setButtonrDawable. Each change of the
 * ids or the flag is applied to the background at once.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.valnerio.helpdesk.R;

public class ChooseButton extends Button {
	// 选中状态时的 drawabel
	private int mSelectdDrawable;
	// 未选中状态时的drawabel
	private int mUnselectdDrawable;
	// 默认的是否被选中状态
	private boolean bSelectdButton = false;

	public ChooseButton(Context context) {
		super(context);
		initChossButton(context, null);
	}

	public ChooseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChossButton(context, attrs);
	}

	public ChooseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initChossButton(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Only the XML constructors pass attrs. With null attrs both ids stay 0 and no background is
	 * set until setButtonrDawable is called.
	 */
	private void initChossButton(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChooseButton);
			// Indices 0, 1 and 2 follow the order of the ChooseButton styleable entries. A missing
			// id reads as 0, and a missing flag keeps the current false.
			mSelectdDrawable = typedArray.getResourceId(0, 0);
			mUnselectdDrawable = typedArray.getResourceId(1, 0);
			bSelectdButton = typedArray.getBoolean(2, bSelectdButton);
			// The TypedArray must be recycled after its values are read.
			typedArray.recycle();

			setButtonState();
		}
	}

	/**
	 * Sets both drawables and the flag together, then applies them with one background update.
	 */
	public void setButtonrDawable(int selectdDrawable, int unselectdDrawable, boolean isSelectd) {
		mSelectdDrawable = selectdDrawable;
		mUnselectdDrawable = unselectdDrawable;

		bSelectdButton = isSelectd;

		setButtonState();
	}

	/** 设置当前的状态 */
	public void setButtonSelectd(boolean isSelectd) {
		bSelectdButton = isSelectd;
		setButtonState();
	}

	/** 获取当前的状态 */
	public boolean getButtonState() {
		return bSelectdButton;
	}

	/**
	 * When both ids are non-zero it uses mSelectdDrawable if the flag is set, else mUnselectdDrawable.
	 * Otherwise it uses mSelectdDrawable, and an id of 0 clears the background.
	 */
	private void setButtonState() {
		// Example: selected id A with unselected id 0 always shows A, whatever the flag.
		if ((mSelectdDrawable != 0) && (mUnselectdDrawable != 0)) {
			setBackgroundResource(bSelectdButton ? mSelectdDrawable : mUnselectdDrawable);
		} else {
			setBackgroundResource(mSelectdDrawable);
		}
	}
}
