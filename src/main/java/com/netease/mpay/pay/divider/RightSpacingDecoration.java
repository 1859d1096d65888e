/*
 * Adds right spacing after each item except the last one counted by the RecyclerView state, which
 * suits a horizontal row. The other edges of outRect are left unchanged.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RightSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public RightSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterIndex = parent.getChildAdapterPosition(view);
        if (adapterIndex != state.getItemCount() - 1) {
            outRect.right = spacing;
        }
    }
}
