package com.ixrivia.html.textview.image;

import android.graphics.drawable.Drawable;

/**
 * get the Drawable object of a image by name
 */
public interface IFromHtmlImage {
    /**
     * get the Drawable object of a image by name
     * @param name the image name
     * @return the Drawable object of image
     */
    public Drawable fromHtmlImageWithName(String name);
}
