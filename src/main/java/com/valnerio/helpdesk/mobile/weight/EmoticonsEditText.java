/*
 * Sends every non-empty setText through FaceTextUtils.toSpannableString so emoticons appear as
 * they do in messages. This includes text set from XML during construction.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;

/**
 * 类名: EmoticonsEditText
 * @description: 消息输入框。设置的文字里的表情按消息显示的样式（FaceTextUtils）显示。
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// TextUtils.isEmpty covers both null and "", so clearing the field skips the conversion.
		if (!TextUtils.isEmpty(text)) {
			super.setText(FaceTextUtils.toSpannableString(getContext(), text.toString()), type);
		} else {
			super.setText(text, type);
		}
	}
}
