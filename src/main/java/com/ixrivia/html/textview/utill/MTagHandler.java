package com.ixrivia.html.textview.utill;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.TypefaceSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the html tags that Html.fromHtml does not know itself: table rows and cells are laid
 * out as lines and spaced columns, a horizontal rule breaks the line, and code / pre text is
 * shown in a monospace face. Any other unknown tag keeps only its text.
 */
public class MTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String name = tag.toLowerCase();
        if (name.equals("tr") || name.equals("hr")) {
            if (!opening || name.equals("hr")) {
                newLine(output);
            }
        } else if (name.equals("td") || name.equals("th")) {
            if (!opening) {
                output.append("  ");
            }
        } else if (name.equals("code") || name.equals("pre")) {
            if (opening) {
                // Marks where the text starts; replaced by the real span when the tag closes.
                output.setSpan(new Monospace(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                Monospace[] marks = output.getSpans(0, output.length(), Monospace.class);
                if (marks.length > 0) {
                    Monospace mark = marks[marks.length - 1];
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    if (start < output.length()) {
                        output.setSpan(new TypefaceSpan("monospace"), start, output.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Adds a line break unless the text is empty or already ends with one
     */
    private void newLine(Editable output) {
        int length = output.length();
        if (length > 0 && output.charAt(length - 1) != '\n') {
            output.append("\n");
        }
    }

    /**
     * The start mark of an open code / pre tag
     */
    private static class Monospace {
    }
}
