/*
 * Turns HTML strings into styled Spanned text through one shared instance. That instance also acts
 * as the image getter, so every <img> source gets a null drawable.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * 将加载到的String文本进行解析
 */
public class ParsingHTMLText implements Html.ImageGetter {
	private static ParsingHTMLText sParsingHTMLText = null;

	/**
	 * The instance is created on the first call and shared by all later callers.
	 */
	public static ParsingHTMLText getInstance() {
		if (sParsingHTMLText == null) {
			sParsingHTMLText = new ParsingHTMLText();
		}
		return sParsingHTMLText;
	}

	private ParsingHTMLText() {

	}

	/**
	 * 将传入的String类型文本进行解析
	 * @param htmlText
	 * @return
	 */
	public Spanned fromHtml(String htmlText) {
		Spanned spanned = null;
		Optional<String> mStringText = Optional.fromNullable(htmlText);
		// Null and empty input both return null, so a TextView given the result shows no text.
		if (mStringText.isPresent() && !Strings.isNullOrEmpty(mStringText.get())) {
			spanned = Html.fromHtml(mStringText.get(), this, null);
		}
		return spanned;
	}

	/**
	 * Returns null for any source, so no image data is ever loaded.
	 */
	public Drawable getDrawable(String source) {
		return null;
	}
}
