/*
 * Base for spacing decorations that compute each item's offsets from three numbers: its adapter
 * position, the adapter's item count and the position of the first header item. getItemOffsets
 * collects these numbers from the RecyclerView and passes them to the subclass's computeOffsets.
 * When the adapter is not a PayItemAdapter, the header position is -1. If collecting them throws a
 * ClassCastException or NullPointerException, the exception is logged and the base implementation
 * supplies the offsets instead.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.Logger2;
import com.netease.mpay.pay.adapter.PayItemAdapter;

import java.util.ArrayList;

public abstract class AdapterItemDecoration extends RecyclerView.ItemDecoration {
    AdapterItemDecoration() {
    }

    private int findHeaderIndex(PayItemAdapter adapter) {
        ArrayList<PayItemAdapter.PayItem> items = adapter.getItems();
        return findHeaderIndex(items);
    }

    /**
     * Linear scan that returns the first header's index. A null list or a list with no header
     * gives -1, and null entries are skipped.
     */
    private int findHeaderIndex(ArrayList<PayItemAdapter.PayItem> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PayItemAdapter.PayItem item = items.get(i);
                // type 2 marks the header item
                if (item != null && 2 == item.type) {
                    return i;
                }
            }
        }
        return -1;
    }

    abstract void computeOffsets(Rect outRect, int itemCount, int adapterIndex, int headerIndex);

    /**
     * @param view    当前item的VH
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Single-pass loop: the success path returns early, so only a caught exception reaches the
        // base call after the loop.
        do {
            try {
                RecyclerView.Adapter parentAdapter = parent.getAdapter();
                if (parentAdapter == null) {
                    return;
                }

                int headerIndex = -1;
                if (parentAdapter instanceof PayItemAdapter) {
                    PayItemAdapter adapter = (PayItemAdapter) parentAdapter;
                    headerIndex = findHeaderIndex(adapter);
                }

                int itemCount = parentAdapter.getItemCount();
                int adapterIndex = parent.getChildAdapterPosition(view);
                computeOffsets(outRect, itemCount, adapterIndex, headerIndex);
                return;
            } catch (ClassCastException e) {
                Logger2.logException(e);
            } catch (NullPointerException e) {
                Logger2.logException(e);
            }
        } while (false);

        super.getItemOffsets(outRect, view, parent, state);
    }
}
