/*
 * Adapts PrivacyConfirmTask to a callback with agree and refuse names, mapping agreed to onAgree
 * and cancelled to onRefuse. It also sets the dialog's cancelable flag and title before start().
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

/**
 * The privacy dialog of the migrate pages: PrivacyConfirmTask with usage event keys, optionally
 * cancelable and titled.
 */
public class PrivacyAgreeTask extends PrivacyConfirmTask {

    public interface Callback {
        void onAgree();

        void onRefuse();

        void onBindRuleText(TextView privacyRule);
    }

    public PrivacyAgreeTask(Activity activity, boolean cancelable, boolean showTitle, final Callback callback) {
        // Cancelled covers both the refuse button and a cancel by back or an outside tap, so
        // onRefuse gets both.
        super(activity, new PrivacyConfirmTask.Callback() {
            @Override
            public void onAgreed() {
                callback.onAgree();
            }

            @Override
            public void onCancelled() {
                callback.onRefuse();
            }

            @Override
            public void onBindRuleText(TextView privacyRule) {
                callback.onBindRuleText(privacyRule);
            }
        });
        // Only when this is true can back or an outside tap dismiss the dialog, and that dismissal
        // reports onRefuse.
        this.cancelable = cancelable;
        // Without a title, the builder gets null and the dialog shows no title.
        this.title = showTitle ? PluginHelper.getText(activity, R.string.netease_mpay__privacy_title) : null;
    }

    public PrivacyAgreeTask setEventKeys(String page, String agree, String refuse) {
        setEvents(page, agree, refuse);
        return this;
    }

    /**
     * Same as start(), so setEventKeys must be called first for the clicks and the page view to be
     * logged with those keys.
     */
    public void execute() {
        start();
    }
}
