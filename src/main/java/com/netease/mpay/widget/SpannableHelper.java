/*
 * Builds a SpannableString from the text, attaches one ClickableSpan per ClickableSpanInfo range,
 * then sets it on the TextView with LinkMovementMethod so that taps reach the spans.
 */
package com.netease.mpay.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Sets a text whose given ranges are coloured links.
 */
public class SpannableHelper {
    /**
     * One link range: start is inclusive and end exclusive, as offsets into the text; outside
     * 0..length, or with start after end, setSpan throws IndexOutOfBoundsException.
     */
    public static class ClickableSpanInfo {
        final int start;
        final int end;
        final int color;
        final DebounceClickListener listener;

        public ClickableSpanInfo(int start, int end, int color, DebounceClickListener listener) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.listener = listener;
        }
    }

    public static void setSpannedText(TextView view, String text, ArrayList spans) {
        SpannableString spannable = new SpannableString(text);
        for (Object o : spans) {
            // The final local gives each anonymous span its own info, so every range keeps its own
            // colour and listener.
            final ClickableSpanInfo info = (ClickableSpanInfo) o;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    info.listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces the theme's link colour with the info's colour and drops the
                    // default underline.
                    ds.setColor(info.color);
                    ds.setUnderlineText(false);
                }
            }, info.start, info.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan.onClick,
        // so the links would be drawn but would not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
