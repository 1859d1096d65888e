/*
 * Shows a page's alert dialogs and top-centred toasts from one Context. The six-argument show
 * builds the dialog and adds each button whose label is not null. Each button's listener is
 * wrapped so a click first logs a usage event, then calls the caller's listener if there is one.
 * The dialog's appearance is logged as well. eventPage is read when the dialog shows, and the
 * button keys are read when a button is clicked, so call setEventKeys before either. showAlert and
 * showConfirm pass straight through to show.
 */
package com.netease.mpay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.mpay.R;

/**
 * Messages of a page: alerts with up to two buttons, and toasts.
 */
public class ErrorDialog {
    private final Context context;
    private String eventPage;
    private String eventConfirm;
    private String eventCancel;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    /**
     * Usage event names logged when the dialog shows and when its buttons are clicked.
     */
    public ErrorDialog setEventKeys(String page, String confirm, String cancel) {
        eventPage = page;
        eventConfirm = confirm;
        eventCancel = cancel;
        return this;
    }

    public void show(String msg) {
        // One OK button with no listener, cancelable, and the dialog is not returned.
        show(msg, context.getString(R.string.netease_mpay__ok), null, null, null, true);
    }

    /**
     * A button whose text is null is left out.
     */
    public AlertDialog show(String msg, String positive, final DialogInterface.OnClickListener positiveListener,
                            String negative, final DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The click is logged even when the caller gave no listener.
                    StatisticsLogger.getInstance().logClick(context, eventPage, eventConfirm);
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, which);
                    }
                }
            });
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsLogger.getInstance().logClick(context, eventPage, eventCancel);
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, which);
                    }
                }
            });
        }
        // Building and showing the dialog separately lets this method return it so the caller can
        // dismiss it later.
        AlertDialog dialog = builder.create();
        dialog.show();
        StatisticsLogger.getInstance().logPageShow(context, eventPage);
        return dialog;
    }

    public AlertDialog showAlert(String msg, String positive, DialogInterface.OnClickListener positiveListener,
                                 String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(msg, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public AlertDialog showConfirm(String msg, String positive, DialogInterface.OnClickListener positiveListener,
                                   String negative, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(msg, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public void showToast(String msg, int xOffset, int yOffset) {
        // Long duration with top-centre gravity. The offsets shift the toast from that anchor in
        // pixels.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
        toast.show();
    }
}
