/*
 * Lets the user pick one of exactly two migrated accounts and confirm it, gated on a privacy-rule
 * toggle. bind() stops early on null data, an account count other than two, or an empty rule name
 * or url from SettingsStore. Otherwise it builds the two rows, selects the first, builds the rule
 * row and starts a three-second countdown that keeps confirm disabled. Confirm goes through
 * runIfRuleChecked, which runs at once or opens the privacy dialog through checkRuleAndRun. The
 * warning dialog's ConfirmClickListener then reads selectedIndex to pick the account.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.WebLinksHandler;
import com.netease.mpay.server.config.FeatureSwitch;
import com.netease.mpay.server.response.MigrateInfo;
import com.netease.mpay.storage.module.RuleInfo;
import com.netease.mpay.storage.store.SettingsStore;
import com.netease.mpay.task.PrivacyAgreeTask;
import com.netease.mpay.view.widget.CheckToggle;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.LinkText;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class DouyinCloudMigrateView extends Subview {

    /**
     * Holds the accounts to show; bind() only goes on when the array has exactly two entries.
     */
    public static class AccountsData {
        MigrateInfo.Account accounts[];
        public AccountsData(MigrateInfo.Account accounts[]) {
            this.accounts = accounts;
        }
    }

    public interface DouyinCloudMigrateCallback extends SubviewCallback {
        void onAccountChosen(MigrateInfo.Account account);
        void onPrivacyRuleClick(String ruleUrl);
        void onOtherLoginClick();
    }

    /**
     * Wraps one account row with an avatar, a name and a check box. The check box only mirrors
     * selectedIndex and is set from selectAccount().
     */
    private static class AccountItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private CheckBox checkBox;

        public AccountItemHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.netease_mpay__login_user_avatar);
            nameView = itemView.findViewById(R.id.netease_mpay__login_username);
            checkBox = itemView.findViewById(R.id.netease_mpay__cb_is_selected);
        }

        /**
         * position is not used here; the listener passed in is what carries the row index back to
         * selectAccount().
         */
        public void bindAccount(int position, MigrateInfo.Account account, View.OnClickListener listener) {
            avatarView.setImageResource(account.getIconRes());
            nameView.setText(account.name);
            itemView.setOnClickListener(listener);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }
    }

    /**
     * Two fixed slots, matching the two-account rule in bind(); the holders are created anew on
     * each bind().
     */
    private final AccountItemHolder[] accountItems = new AccountItemHolder[2];

    private View ruleView;
    private CheckToggle ruleToggle;
    private boolean agreementEnabled;

    /**
     * Index of the chosen row, 0 or 1. It is package-visible because ConfirmClickListener reads it
     * when the user confirms.
     */
    int selectedIndex;
    private Button confirmButton;
    private CountDownTimer countDownTimer;
    private String ruleName;
    private String ruleUrl;

    public DouyinCloudMigrateView(Activity activity, AccountsData data, DouyinCloudMigrateCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_cloud_migrate), data, callback);
    }

    /**
     * Each row's listener captures its own copy of the loop index, so tapping the second row calls
     * selectAccount(1).
     */
    private void bindAccountItems() {
        for (int i = 0; i < 2; ++i) {
            int position = i;
            accountItems[i].bindAccount(i, ((AccountsData) data).accounts[i], new DebounceClickListener() {
                @Override
                protected void onDebounceClick(View v) {
                    selectAccount(position);
                }
            });
        }
    }

    /**
     * Both the row container and the rule text flip the toggle through one listener. That listener
     * reads the ruleToggle field at click time, so building the toggle after wiring the listeners
     * still works.
     */
    private void initRuleView() {
        ruleView = rootView.findViewById(R.id.netease_mpay__rule_checkbox_content);
        DebounceClickListener clickListener = new DebounceClickListener() {
            @Override
            public void onDebounceClick(View v) {
                ruleToggle.setChecked(!ruleToggle.isChecked());
            }
        };
        ruleView.setOnClickListener(clickListener);
        TextView ruleView = this.ruleView.findViewById(R.id.netease_mpay__privacy_rule);
        ruleView.setOnClickListener(clickListener);
        // A transparent highlight keeps the link span in the text from showing a colored
        // background when tapped.
        ruleView.setHighlightColor(Color.TRANSPARENT);
        setupPrivacyRule(ruleView);
        View selectedView = this.ruleView.findViewById(R.id.netease_mpay__rule_selected);
        View unselectedView = this.ruleView.findViewById(R.id.netease_mpay__rule_unselected);
        // The toggle starts unchecked, so unless the user ticks the row first, the first confirm
        // goes through checkRuleAndRun(). The change listener takes no action.
        ruleToggle = new CheckToggle(selectedView, unselectedView, false).setOnCheckedChangeListener(new CheckToggle.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean newState) {
            }
        });
    }

    /**
     * bind() disables the button before calling this, and onFinish() re-enables it. Any earlier
     * timer is cancelled first, so a re-bind does not leave two timers writing the button text.
     */
    private void startConfirmCountDown() {
        if (confirmButton == null) {
            return;
        }
        cancelConfirmCountDown();
        // Runs for 3000 ms with a tick every 1000 ms. Integer division truncates, so at 2400 ms
        // left the button shows the OK text followed by (2s).
        countDownTimer = new CountDownTimer(3000L, 1000L) {

            @Override
            public void onFinish() {
                confirmButton.setText(PluginHelper.getText(activity, R.string.netease_mpay__ok));
                confirmButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                confirmButton.setText(PluginHelper.getText(activity, R.string.netease_mpay__ok) + String.format("(%ss)", secondsLeft));
            }
        };
        countDownTimer.start();
    }

    private void cancelConfirmCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    /**
     * Back goes to the same onOtherLoginClick callback as the other-login link, and the method
     * then returns true.
     */
    @Override
    public boolean onBackPressed() {
        ((DouyinCloudMigrateCallback) callback).onOtherLoginClick();
        return true;
    }

    /**
     * A refresh repeats the whole bind(): it rebuilds the rows, resets the selection to the first
     * account, creates a new unchecked rule toggle and restarts the countdown.
     */
    @Override
    protected void refresh() {
        bind();
    }

    /**
     * When agreementEnabled is false, only a message is shown and onRefused runs. Otherwise the
     * privacy dialog opens, and agreeing checks the toggle before running onAgreed, so later
     * confirms skip the dialog.
     */
    public void checkRuleAndRun(Runnable onAgreed, @Nullable Runnable onRefused) {
        if (!agreementEnabled) {
            ((DouyinCloudMigrateCallback) callback).showMessage(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
            if (onRefused != null) {
                onRefused.run();
            }
            return;
        }

        PrivacyAgreeTask dlg = new PrivacyAgreeTask(activity, false, false, new PrivacyAgreeTask.Callback() {
            @Override
            public void onAgree() {
                ruleToggle.setChecked(true);
                onAgreed.run();
            }

            @Override
            public void onRefuse() {
                if (onRefused != null) {
                    onRefused.run();
                }
            }

            // The dialog shows the same link text as the page, built from the stored name and
            // url.
            @Override
            public void onBindRuleText(TextView privacyRuleView) {
                setupPrivacyRule(privacyRuleView);
            }
        });
        dlg.setEventKeys("douyin_transfer_agree_rule_alert", "agree", "refuse").execute();
    }

    @Override
    void bind() {

        // Null data or an account count other than two leaves the page as it is, with no buttons
        // wired by this call.
        if(this.data == null) {
            return;
        }

        if(((AccountsData) this.data).accounts.length != 2) {
            return;
        }

        SettingsStore settingsStore = new SettingsStore(this.activity);
        RuleInfo ruleInfo = settingsStore.getRuleInfo();
        ruleName = ruleInfo.getName();
        ruleUrl = ruleInfo.getUrl();


        // With an empty rule name or url, bind() stops before the rows, rule row and confirm
        // button are set up, so ruleToggle and confirmButton keep their earlier values, which are
        // null on the first bind.
        if (TextUtils.isEmpty(ruleName)|| TextUtils.isEmpty(ruleUrl)) {
            return;
        }

        // agreementEnabled is read from FeatureSwitch 2 on every bind, and checkRuleAndRun()
        // decides by it.
        agreementEnabled = FeatureSwitch.isEnabled(2);

        TextView tipText = rootView.findViewById(R.id.netease_mpay__login_tip);
        ViewUtils.setText(activity, tipText, PluginHelper.getText(activity, R.string.netease_mpay__douyin_cloud_migrate_tip));

        // The holders must exist before bindAccountItems() and selectAccount(0), since both index
        // accountItems.
        accountItems[0] = new AccountItemHolder(rootView.findViewById(R.id.netease_mpay__migrate1));
        accountItems[1] = new AccountItemHolder(rootView.findViewById(R.id.netease_mpay__migrate2));

        bindAccountItems();
        // The first account is preselected, so confirming without tapping a row chooses
        // accounts[0].
        selectAccount(0);

        // Must come after ruleName is read, because setupPrivacyRule() appends it.
        initRuleView();

        confirmButton = rootView.findViewById(R.id.netease_mpay__login_confirm);
        confirmButton.setOnClickListener(new MigrateLoginClickListener(this).debounce());
        // The button starts disabled and is enabled only by the countdown's onFinish(), three
        // seconds later.
        confirmButton.setEnabled(false);
        startConfirmCountDown();

        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                ((DouyinCloudMigrateCallback) callback).onOtherLoginClick();
            }
        }.debounce());

        View sv = rootView.findViewById(R.id.netease_mpay__sv_content);
        sv.scrollTo(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the timer callbacks from writing to the button.
        cancelConfirmCountDown();
    }

    /**
     * Indexes outside 0..1 are ignored. Selecting 1 sets selectedIndex to 1, checks the second
     * row's box and unchecks the first.
     */
    private void selectAccount(int position) {
        if (position < 0 || position >= 2) {
            return;
        }

        selectedIndex = position;
        for (int i = 0; i < 2; ++i) {
            accountItems[i].setChecked(position == i);
        }
    }

    /**
     * The text is the prefix string followed by ruleName, and only the name is a link. For a
     * 10-char prefix and a 4-char name, the link covers [10, 14).
     */
    private void setupPrivacyRule(TextView ruleView) {
        int textColor = ViewUtils.getColor(activity, R.color.netease_mpay__font_h13, true);
        ArrayList<LinkText.Link> links = new ArrayList<>();

        StringBuilder rule = new StringBuilder(PluginHelper.getText(activity, R.string.netease_mpay__privacy_agreed));
        int nameStart = rule.length();
        rule.append(ruleName);
        // The link handler reads ruleUrl when tapped, so it uses the value from the latest bind().
        links.add(new LinkText.Link(nameStart, rule.length(), textColor, new DebounceClickListener() {
            @Override
            public void onDebounceClick(View v) {
                // The url is marked before the callback receives it.
                WebLinksHandler.DirectLoadRegistry.markDirectLoad(ruleUrl);
                ((DouyinCloudMigrateCallback) callback).onPrivacyRuleClick(ruleUrl);
            }
        }));

        LinkText.apply(ruleView, rule.toString(), links);
    }

    /**
     * Passes no refusal action, so on refusal the warning dialog is simply not shown.
     */
    public void runIfRuleChecked(Runnable onRuleChecked) {
        runIfToggleChecked(onRuleChecked, null);
    }

    /**
     * Needs ruleToggle, which exists only once bind() has reached initRuleView(). A checked toggle
     * runs the action at once; otherwise the privacy check decides whether it runs.
     */
    public void runIfToggleChecked(Runnable runOnChecked, @Nullable Runnable onRuleUnchecked) {
        if (ruleToggle.isChecked()) {
            runOnChecked.run();
        } else {
            checkRuleAndRun(runOnChecked, onRuleUnchecked);
        }
    }
}
