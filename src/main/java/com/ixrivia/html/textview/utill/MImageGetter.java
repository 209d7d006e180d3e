package com.ixrivia.html.textview.utill;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.ixrivia.html.textview.image.IFromHtmlImage;

/**
 * As a helper class to get the Drawable of image.
 */
public class MImageGetter implements Html.ImageGetter {

    /**
     * The implement to get image by name
     */
    private IFromHtmlImage mFromHtmlImage;

    /**
     * init the object to get image by name
     * @param fromHtmlImage The implement to get image by name
     */
    public MImageGetter(IFromHtmlImage fromHtmlImage) {
        this.mFromHtmlImage = fromHtmlImage;
    }

    @Override
    public Drawable getDrawable(String source) {

        return mFromHtmlImage.fromHtmlImageWithName(source);
    }
}
