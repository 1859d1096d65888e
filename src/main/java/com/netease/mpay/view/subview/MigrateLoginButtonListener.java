/*
 * Click handler for the migrate-login page's login button. Each tap goes through the page's
 * runIfRuleChecked(), and only once the rule is agreed does it open a confirm dialog with the
 * migration warning. That dialog's OK and cancel buttons use MigrateConfirmClickListener and
 * MigrateCancelClickListener.
 */
package com.netease.mpay.view.subview;

import android.view.View;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.ErrorDialog;

class MigrateLoginButtonListener extends DebounceClickListener {

    final DouyinMigrateLoginView owner;

    MigrateLoginButtonListener(DouyinMigrateLoginView owner) {
        this.owner = owner;
    }

    @Override
    protected void onDebounceClick(View v) {
        owner.runIfRuleChecked(() -> new ErrorDialog(owner.activity).setEventKeys("douyin_transfer_alert", "confirm", "cancel").showConfirm(PluginHelper.getText(owner.activity, R.string.netease_mpay__douyin_migrate_login_warn),
                PluginHelper.getText(owner.activity, R.string.netease_mpay__ok),
                new MigrateConfirmClickListener(this),
                PluginHelper.getText(owner.activity, R.string.netease_mpay__cancel),
                new MigrateCancelClickListener(this), false));
    }
}
