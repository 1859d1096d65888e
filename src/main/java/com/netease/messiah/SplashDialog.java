package com.netease.messiah;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The full-screen splash shown over the game while the patcher runs: a tip, the progress text and,
 * on a failure, the repair button (layout splashdialog; its onClick is the activity's
 * onClickPatchRepair). A hint with empty tip and progress closes it.
 */
public class SplashDialog extends Dialog {
    private static SplashDialog sDialog = null;

    private SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.splashdialog);
        setCancelable(false);
    }

    private static SplashDialog obtain() {
        if (sDialog == null) {
            sDialog = new SplashDialog(Platform.getActivity());
        }
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
        return sDialog;
    }

    public static void showPatcherHint(String tip, String progress) {
        if (tip.isEmpty() && progress.isEmpty()) {
            if (sDialog != null) {
                sDialog.dismiss();
            }
            return;
        }
        SplashDialog dialog = obtain();
        ((TextView) dialog.findViewById(R.id.patchtip)).setText(tip);
        TextView progressView = (TextView) dialog.findViewById(R.id.patchprogress);
        progressView.setText(progress);
        progressView.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.patchrepair).setVisibility(View.GONE);
    }

    public static void showPatcherRepair(String msg) {
        SplashDialog dialog = obtain();
        ((TextView) dialog.findViewById(R.id.patchtip)).setText(msg);
        dialog.findViewById(R.id.patchprogress).setVisibility(View.GONE);
        dialog.findViewById(R.id.patchrepair).setVisibility(View.VISIBLE);
    }

    /** After a turn to landscape the open splash fills the new screen again. */
    public static void onConfigurationChanged(Activity activity) {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
