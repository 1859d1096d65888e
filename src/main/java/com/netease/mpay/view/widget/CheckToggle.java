package com.netease.mpay.view.widget;

import android.view.View;

/**
 * The rule toggle of the migrate pages; the same as CheckBoxToggle.
 */
public class CheckToggle extends CheckBoxToggle {
    public interface OnCheckedChangeListener extends CheckBoxToggle.OnCheckedChangeListener {
    }

    public CheckToggle(View selected, View unselected, boolean checked) {
        super(selected, unselected, checked);
    }

    public CheckToggle setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        return this;
    }
}
