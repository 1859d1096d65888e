/*
 * Spreads horizontal gaps across a grid so every cell gives up the same width, and adds bottom
 * spacing to every row but the last. A header item gets no offsets, and cells after the header
 * count their columns from the item that follows it.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;

public class GridSpacingDecoration extends AdapterItemDecoration {
    private int spacing;
    private int bottomSpacing;
    private int columnCount;

    public GridSpacingDecoration(int spacing, int bottomSpacing, int columnCount) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.columnCount = columnCount;
    }

    @Override
    void computeOffsets(Rect outRect, int itemCount, int adapterIndex, int headerIndex) {
        int spacing = this.spacing;
        int columnCount = this.columnCount;
        // Per-cell share of the gaps. Example: spacing 30 and three columns give padding 20, so
        // columns 0, 1 and 2 get left 0, 10, 20 and right 20, 10, 0, and each gap between
        // neighbours sums to 30.
        int padding = (columnCount - 1) * spacing / columnCount;
        if (headerIndex < 0) {
            int column = adapterIndex % columnCount;

            int left = column * (spacing - padding);
            int right = padding - left;
            int top = 0;
            // The last row gets zero. With 7 items in 3 columns, index 6 (column 0) meets 6 >= 4
            // and gets zero, while index 5 (column 2) fails 5 >= 6 and gets spacing.
            int bottom = adapterIndex >= (itemCount + column - columnCount) ? 0 : bottomSpacing;
            outRect.set(left, top, right, bottom);
        } else if (headerIndex == adapterIndex) {
            outRect.set(0, 0, 0, 0);
        } else if (headerIndex > adapterIndex) {
            int column = adapterIndex % columnCount;

            int left = column * (spacing - padding);
            int right = padding - left;
            int top = 0;
            int bottom = headerIndex > (adapterIndex + columnCount) ? bottomSpacing : 0;
            outRect.set(left, top, right, bottom);
        } else {
            int column = (adapterIndex - headerIndex - 1) % columnCount;
            int left = column * (spacing - padding);
            int right = padding - left;
            int top = 0;

            int bottom = adapterIndex >= (itemCount + column - columnCount) ? 0 : bottomSpacing;
            outRect.set(left, top, right, bottom);
        }
    }
}
