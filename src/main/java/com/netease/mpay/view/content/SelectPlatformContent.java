/*
 * Lets the user pick a platform from up to three buttons in the layout. Each enabled flag makes
 * its button visible and gives it a debounced click that reports a fixed code to
 * onPlatformSelected: ios 2, harmony 8, android 1. A disabled button is set to GONE and gets no
 * listener. showAny only controls the back button.
 */
package com.netease.mpay.view.content;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;

public class SelectPlatformContent extends BaseContentView {

    private boolean androidEnabled;
    private boolean iosEnabled;
    private boolean harmonyEnabled;
    /**
     * Passed to bindGoBackButton; it does not affect which buttons show.
     */
    private boolean showAny;

    public SelectPlatformContent(Activity activity, boolean androidEnabled, boolean iosEnabled, boolean harmonyEnabled, boolean showAny,
                                 SelectPlatformListener callback) {
        super(activity, null, callback, R.layout.netease_mpay__select_platform);
        this.androidEnabled = androidEnabled;
        this.iosEnabled = iosEnabled;
        this.harmonyEnabled = harmonyEnabled;
        this.showAny = showAny;
    }

    @Override
    protected void bindContent() {
        bindGoBackButton(showAny);
        // One View variable is reused for all three lookups, and each button is handled on its
        // own, so any mix of flags is allowed, including all false.
        View v = activity.findViewById(R.id.netease_mpay__ios);
        if (iosEnabled) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    // The null check lets the content be built without a listener; clicks then do
                    // nothing.
                    if (callback != null) {
                        ((SelectPlatformListener) callback).onPlatformSelected(2);
                    }
                }
            }.asListener());
        } else {
            // GONE also removes the button's space from the layout.
            v.setVisibility(View.GONE);
        }

        v = activity.findViewById(R.id.netease_mpay__harmony);
        if (harmonyEnabled) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    if (callback != null) {
                        ((SelectPlatformListener) callback).onPlatformSelected(8);
                    }
                }
            }.asListener());
        } else {
            v.setVisibility(View.GONE);
        }

        v = activity.findViewById(R.id.netease_mpay__android);
        if (androidEnabled) {
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    if (callback != null) {
                        ((SelectPlatformListener) callback).onPlatformSelected(1);
                    }
                }
            }.asListener());
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public interface SelectPlatformListener extends ContentListener {
        void onPlatformSelected(int platform);
    }
}
