/*
 * Adds a vertical gap under each item except the header, the item just above it and the last item.
 * Example: with the header at 3 of 6 items, items 2, 3 and 5 get zero.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;

public class BottomSpacingDecoration extends AdapterItemDecoration {
    private int spacing;

    public BottomSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    void computeOffsets(Rect outRect, int itemCount, int adapterIndex, int headerIndex) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = adapterIndex == headerIndex || adapterIndex == headerIndex - 1 || adapterIndex == itemCount - 1 ? 0 : spacing;
        outRect.set(left, top, right, bottom);
    }
}
