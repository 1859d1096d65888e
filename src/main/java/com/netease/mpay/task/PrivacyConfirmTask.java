/*
 * Shows a dialog holding a rule text view that the caller fills, with agree and refuse buttons.
 * Each button first logs a click through StatisticsLogger with the page and its event key and then
 * calls the callback. A cancel by back or an outside tap calls onCancelled without logging.
 * Subclasses set cancelable, title and the event keys before start(), which shows the dialog and
 * logs the page view.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.StatisticsLogger;

/**
 * Asks the user to agree to the privacy rules: a dialog with the rule text (bound by the caller)
 * and agree / refuse buttons.
 */
public class PrivacyConfirmTask {
    protected final Activity activity;
    private final Callback callback;
    /**
     * False by default, so back and outside taps do nothing unless a subclass sets this.
     */
    protected boolean cancelable;
    /**
     * Null means the dialog has no title.
     */
    protected String title;
    /**
     * Null until setEvents is called; the logger is then given null keys.
     */
    private String eventPage;
    private String eventAgree;
    private String eventRefuse;

    public interface Callback {
        void onAgreed();

        void onCancelled();

        void onBindRuleText(TextView privacyRule);
    }

    public PrivacyConfirmTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Must come before start(), which reads these fields when the dialog is shown and clicked.
     */
    protected void setEvents(String page, String agree, String refuse) {
        eventPage = page;
        eventAgree = agree;
        eventRefuse = refuse;
    }

    public void start() {
        TextView rule = new TextView(activity);
        // The side padding is twice the top and bottom padding; for example, a 30px dimension
        // gives 60px left and right and 30px top and bottom.
        int pad = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_10);
        rule.setPadding(pad * 2, pad, pad * 2, pad);
        // The caller fills the text before the view is placed in the dialog.
        callback.onBindRuleText(rule);
        new AlertDialog.Builder(activity).setTitle(title).setView(rule).setCancelable(cancelable)
                .setPositiveButton(PluginHelper.getText(activity, R.string.netease_mpay__agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The click is logged before the callback runs.
                        StatisticsLogger.getInstance().logClick(activity, eventPage, eventAgree);
                        callback.onAgreed();
                    }
                })
                .setNegativeButton(PluginHelper.getText(activity, R.string.netease_mpay__refuse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsLogger.getInstance().logClick(activity, eventPage, eventRefuse);
                        callback.onCancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel is reported like a refuse but logs no click.
                        callback.onCancelled();
                    }
                }).show();
        // The page view is logged right after show(), with the same page key as the clicks.
        StatisticsLogger.getInstance().logPageShow(activity, eventPage);
    }
}
