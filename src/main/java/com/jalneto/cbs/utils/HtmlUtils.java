/*
 * Wraps server HTML in a full page sized for the device screen.
 */
package com.jalneto.cbs.utils;

/**
 * HTML helpers for the in-app browser.
 */
public class HtmlUtils {
    /**
     * Wraps a server HTML fragment in a page that fits the device width, with images no wider
     * than the page (the same page WebViewActivity and TourDetailActivity build).
     */
    public static String formatHtml(String content) {
        StringBuffer buff = new StringBuffer();
        buff.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />");
        buff.append("<style type=\"text/css\">img{max-width:100%;}body{overflow-x:hidden;}</style></head>");
        buff.append("<body style=\"padding-bottom:10px;background-color:#e8e8e8;\">");
        // content is inserted as is, so its markup renders inside a block 94% of the page wide
        // with a 3% left margin, which centers it.
        buff.append("<div style=\"width:94%;margin-left:3%;\">" + content + "</div>");
        buff.append("</body></html>");
        return buff.toString();
    }
}
