/*
 * Dialog confirm handler for the account-choice warning. When clicked, it reads the owning view's
 * selectedIndex and hands that account to the view's callback through onAccountChosen.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final MigrateLoginClickListener listener;

    ConfirmClickListener(MigrateLoginClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((DouyinCloudMigrateView.DouyinCloudMigrateCallback) listener.owner.callback).onAccountChosen(((DouyinCloudMigrateView.AccountsData) listener.owner.data).accounts[listener.owner.selectedIndex]);
    }
}
