package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming within 500 ms of the last one it passed on.
 * Subclasses override onDebouncedClick or onDebounceClick.
 */
public abstract class DebounceClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    private long lastClick = -INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < INTERVAL) {
            return;
        }
        lastClick = now;
        onDebouncedClick(v);
    }

    protected void onDebouncedClick(View v) {
        onDebounceClick(v);
    }

    protected void onDebounceClick(View v) {
    }

    public View.OnClickListener build() {
        return this;
    }

    public View.OnClickListener asListener() {
        return this;
    }

    public DebounceClickListener debounce() {
        return this;
    }
}
