/*
 * Cancel handler for the migrate-login warning dialog: onClick takes no action, so
 * onMigrateConfirm is not called and the page stays as it is.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class MigrateCancelClickListener implements DialogInterface.OnClickListener {
    final MigrateLoginButtonListener listener;

    MigrateCancelClickListener(MigrateLoginButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing;
    }
}
