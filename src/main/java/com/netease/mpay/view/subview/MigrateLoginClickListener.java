/*
 * Click handler for the account-choice confirm button. Each tap goes through the owner's
 * runIfRuleChecked(), and only after the rule is agreed does it open the warning dialog. The
 * dialog's OK button sends the selected account to the owner's callback through
 * ConfirmClickListener, and cancel uses CancelClickListener.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.ErrorDialog;

class MigrateLoginClickListener extends DebounceClickListener {

    final DouyinCloudMigrateView owner;

    MigrateLoginClickListener(DouyinCloudMigrateView owner) {
        this.owner = owner;
    }

    @Override
    protected void onDebounceClick(View v) {
        owner.runIfRuleChecked(() -> new ErrorDialog(owner.activity).setEventKeys("douyin_transfer_choose_alert", "confirm", "cancel").showConfirm(PluginHelper.getText(owner.activity, R.string.netease_mpay__douyin_migrate_login_warn),
                PluginHelper.getText(owner.activity, R.string.netease_mpay__ok),
                new ConfirmClickListener(this),
                PluginHelper.getText(owner.activity, R.string.netease_mpay__cancel),
                new CancelClickListener(this), false));
    }
}
