/*
 * Displays the text passed in as data and sends its close button to the Callback's onClose.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;

/**
 * The real-name rules' text, until closed.
 */
public class RealnameInfoSubview extends Subview {
    public interface Callback extends SubviewCallback {
        void onClose();
    }

    /**
     * The text becomes the data that bind() casts back to String.
     */
    public RealnameInfoSubview(Activity activity, String text, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_info), text, callback);
    }

    /**
     * Re-reads data on each bind, so a rebind shows the current text.
     */
    @Override
    void bind() {
        ((TextView) rootView.findViewById(R.id.netease_mpay__realname_info_text)).setText((String) data);
        rootView.findViewById(R.id.netease_mpay__realname_info_close).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                ((Callback) callback).onClose();
            }
        });
    }
}
