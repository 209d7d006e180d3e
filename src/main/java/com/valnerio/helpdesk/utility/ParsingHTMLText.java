/*
 * Lazily created single instance that turns HTML strings into Spanned text. It is also its own
 * Html.ImageGetter and returns null for every image source.
 */
package com.valnerio.helpdesk.utility;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * html解析
 */
public class ParsingHTMLText implements Html.ImageGetter {
    private static ParsingHTMLText sParsingHTMLText = null;

    public static ParsingHTMLText getInstance() {
        if (sParsingHTMLText == null) {
            sParsingHTMLText = new ParsingHTMLText();
        }
        return sParsingHTMLText;
    }

    private ParsingHTMLText() {
    }

    public Spanned fromHtml(String input) {
        // Null or empty input returns null rather than an empty Spanned, so callers must check for
        // null.
        if (!Optional.fromNullable(input).isPresent()
                || Strings.isNullOrEmpty(input)) {
            return null;
        }
        // No TagHandler is given, so tags Html does not know are left to its defaults.
        return Html.fromHtml(input, this, null);
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        return drawable;
    }
}
