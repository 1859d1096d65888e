/*
 * Shows pay items in a RecyclerView, one plain TextView row per item holding its name. The adapter
 * keeps the caller's list itself, not a copy, so getItems and the rows share the same entries.
 * Changes to that list need the adapter to be notified before the rows update.
 */
package com.netease.mpay.pay.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The pay methods of the pay page, one row each; a type 2 item is the header of the second group.
 */
public class PayItemAdapter extends RecyclerView.Adapter<PayItemAdapter.Holder> {
    private final ArrayList<PayItem> items;

    public PayItemAdapter(ArrayList<PayItem> items) {
        this.items = items;
    }

    public ArrayList<PayItem> getItems() {
        return items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code with no layout file, and every view type gets the same
        // full-width, content-height TextView.
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return items == null ? 0 : items.size();
    }

    /**
     * One entry of the list, holding its type and the name shown on its row.
     */
    public static class PayItem {
        public final int type;
        public final String name;

        public PayItem(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
