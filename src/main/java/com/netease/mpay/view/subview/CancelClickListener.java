/*
 * Dialog cancel handler for the account-choice confirm: onClick takes no action, so no account is
 * passed on and the selection stays as it was.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MigrateLoginClickListener listener;

    CancelClickListener(MigrateLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing;
    }
}
