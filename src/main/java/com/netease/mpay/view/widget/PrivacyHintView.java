package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

/**
 * A hint next to the privacy rule text (netease_mpay__privacy_hint beside it) asking to tick the
 * box; it shows while the box is unticked and the page is in front.
 */
public class PrivacyHintView {
    private TextView hint;

    public PrivacyHintView(Activity activity, TextView ruleText) {
        hint = ((View) ruleText.getParent()).findViewById(R.id.netease_mpay__privacy_hint);
        if (hint != null) {
            hint.setText(PluginHelper.getText(activity, R.string.netease_mpay__privacy_hint));
        }
    }

    public void updateChecked(boolean checked) {
        if (hint != null) {
            hint.setVisibility(checked ? View.GONE : View.VISIBLE);
        }
    }

    public void onPause() {
        if (hint != null) {
            hint.setVisibility(View.GONE);
        }
    }

    public void release() {
        hint = null;
    }
}
