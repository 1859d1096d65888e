/*
 * Draws a divider drawable on top of the list, below every visible child except the last. Each
 * divider spans the parent's width inside its padding, narrowed by the child's own horizontal
 * padding. It starts just below the child's bottom margin and is as tall as the drawable's
 * intrinsic height.
 */
package com.netease.mpay.pay.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable drawable;

    public LineItemDecoration(Context context) {
        drawable = context.getResources().getDrawable(R.drawable.netease_mpay__img_pay_v3_line);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();

            // The same drawable is reused for every child, so its bounds are reset before each
            // draw.
            drawable.setBounds(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), bottom);
            drawable.draw(c);
        }
    }
}
