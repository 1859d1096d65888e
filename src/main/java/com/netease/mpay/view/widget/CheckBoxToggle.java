package com.netease.mpay.view.widget;

import android.view.View;

/**
 * A check box drawn by two views: the selected one shows when checked, the other when not.
 */
public class CheckBoxToggle {
    private final View selected;
    private final View unselected;
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public CheckBoxToggle(View selected, View unselected, boolean checked) {
        this.selected = selected;
        this.unselected = unselected;
        show(checked);
    }

    public CheckBoxToggle setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Tells the listener only when the state changes.
     */
    public void setChecked(boolean value) {
        if (value == checked) {
            return;
        }
        show(value);
        if (listener != null) {
            listener.onCheckedChanged(value);
        }
    }

    private void show(boolean value) {
        checked = value;
        selected.setVisibility(value ? View.VISIBLE : View.GONE);
        unselected.setVisibility(value ? View.GONE : View.VISIBLE);
    }
}
