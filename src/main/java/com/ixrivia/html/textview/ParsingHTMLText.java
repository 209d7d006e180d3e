package com.ixrivia.html.textview;

import android.widget.TextView;

import com.ixrivia.html.textview.image.IFromHtmlImage;

/**
 * The entrance of ixrivia TextView wireless html process
 */
public class ParsingHTMLText {

    /**
     * The Instance of this singleton class
     */
    private static ParsingHTMLText sParsingHTMLText = null;

    /**
     *  Get the Instance of this singleton class
     * @return The object of this singleton
     */
    public static ParsingHTMLText getInstance(){

        if (sParsingHTMLText == null) {
            sParsingHTMLText = new ParsingHTMLText();
        }
        return sParsingHTMLText;
    }

    private ParsingHTMLText() {
    }

    /**
     * Content reprocessing methods of Html.fromHtml ()
     * @param html
     *            the html content
     * @param textView
     *            the TextView that show the final result
     * @param fromHtmlImage
     *            special object implement to get image of HTML content
     */
    public void fromHtml(String html, TextView textView, IFromHtmlImage fromHtmlImage) {
        ParsingHTMLTask task = new ParsingHTMLTask(html, textView, fromHtmlImage);
        task.execute();
    }

}
