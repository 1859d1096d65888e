/*
 * Lets callers build link ranges as Link objects and hands them unchanged to
 * SpannableHelper.setSpannedText, which colours each range and wires its clicks on the TextView.
 */
package com.netease.mpay.widget;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sets a text with links; the same as SpannableHelper.
 */
public class LinkText {
    public static class Link extends SpannableHelper.ClickableSpanInfo {
        public Link(int start, int end, int color, DebounceClickListener listener) {
            super(start, end, color, listener);
        }
    }

    public static void apply(TextView view, String text, ArrayList<Link> links) {
        SpannableHelper.setSpannedText(view, text, links);
    }
}
