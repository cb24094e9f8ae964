package edu.gallavan.passport.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the list tags that Html.fromHtml leaves out: each list item on its own line, with a
 * bullet in unordered lists and its number in ordered ones.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private boolean mOrdered;
    private int mItemNumber;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            // Opening and closing a list both restart the numbering.
            mOrdered = tag.equalsIgnoreCase("ol");
            mItemNumber = 0;
            if (!opening) {
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            // Starts each item on a new line unless the text is empty or already ends in one.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            // Pre-increment numbers items from 1.
            output.append(mOrdered ? ++mItemNumber + ". " : "\u2022 ");
        }
    }
}
