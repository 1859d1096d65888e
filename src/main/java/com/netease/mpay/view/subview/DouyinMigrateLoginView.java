/*
 * Shows a migration login page for the first migrated account, gated on a privacy-rule toggle.
 * bind() reads the rule name and url from SettingsStore and stops if the data is null or either
 * value is empty. Otherwise it fills the tip, builds the rule row and wires login to
 * MigrateLoginButtonListener. That listener calls runIfRuleChecked(), which runs at once when the
 * toggle is checked and otherwise goes through checkRuleAndRun(). Only after that does the warning
 * dialog appear, and its confirm button calls onMigrateConfirm.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

public class DouyinMigrateLoginView extends Subview {

    /**
     * Only the first account is used, for its name in the tip; an empty array is allowed.
     */
    public static class MigrateAccountsData {
        MigrateInfo.Account accounts[];
        public MigrateAccountsData(MigrateInfo.Account accounts[]) {
            this.accounts = accounts;
        }
    }

    public interface DouyinMigrateLoginCallback extends SubviewCallback {
        void onPrivacyRuleClick(String ruleUrl);
        void onOtherLoginClick();
        void onMigrateConfirm();
    }

    private boolean agreementEnabled;
    private View ruleView;
    private CheckToggle ruleToggle;

    private String ruleName;
    private String ruleUrl;

    public DouyinMigrateLoginView(Activity activity, MigrateAccountsData data, DouyinMigrateLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_douyin_migrate), data, callback);
    }

    /**
     * Package-visible entry used by MigrateLoginButtonListener; it passes no refusal action.
     */
    void runIfRuleChecked(Runnable onRuleChecked) {
        runIfToggleChecked(onRuleChecked, null);
    }

    /**
     * Returns an empty string for an empty array, so the tip still formats.
     */
    private String getFirstAccountName() {
        MigrateAccountsData accountsData = (MigrateAccountsData) data;
        if (accountsData.accounts.length == 0) {
            return "";
        }
        return accountsData.accounts[0].name;
    }

    /**
     * Both the container and the rule text flip the toggle through one listener that reads
     * ruleToggle at click time, so building the toggle last works.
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
        TextView ruleView = rootView.findViewById(R.id.netease_mpay__agree_rule);
        ruleView.setOnClickListener(clickListener);
        // A transparent highlight keeps the link span from showing a colored background when
        // pressed.
        ruleView.setHighlightColor(Color.TRANSPARENT);
        setupPrivacyRule(ruleView);
        // The toggle starts unchecked, and bind() builds a new one each time, so each refresh
        // clears the agreement.
        ruleToggle = new CheckToggle(rootView.findViewById(R.id.netease_mpay__rule_selected), rootView.findViewById(R.id.netease_mpay__rule_unselected), false)
                .setOnCheckedChangeListener(new CheckToggle.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean newState) {
                        ruleToggle.setChecked(newState);
                    }
                });
    }

    @Override
    void bind() {

        // Null data leaves the page untouched; unlike the cloud migrate view, any account count is
        // accepted.
        if(this.data == null) {
            return;
        }

        SettingsStore settingsStore = new SettingsStore(this.activity);
        RuleInfo ruleInfo = settingsStore.getRuleInfo();
        ruleName = ruleInfo.getName();
        ruleUrl = ruleInfo.getUrl();


        // With an empty rule name or url, bind() stops before initRuleView(), so on the first bind
        // ruleToggle stays unset and the login button stays unwired.
        if (TextUtils.isEmpty(ruleName)|| TextUtils.isEmpty(ruleUrl)) {
            return;
        }

        // agreementEnabled is read from FeatureSwitch 2 on every bind and used by
        // checkRuleAndRun().
        agreementEnabled = FeatureSwitch.isEnabled(2);

        TextView tipText = rootView.findViewById(R.id.netease_mpay__login_tip);
        tipText.setText(PluginHelper.getFormattedText(activity, R.string.netease_mpay__douyin_migrate_login_tip2, getFirstAccountName()));

        // Must come after ruleName is read, because setupPrivacyRule() appends it.
        initRuleView();

        Button login = rootView.findViewById(R.id.netease_mpay__login);
        login.setOnClickListener(new MigrateLoginButtonListener(this).debounce());

        View loginOther = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // The other-login view is null-checked before use; when present it is always made visible.
        if (loginOther != null) {
            loginOther.setVisibility(View.VISIBLE);
            loginOther.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebounceClick(View v) {
                    ((DouyinMigrateLoginCallback) callback).onOtherLoginClick();
                }
            });
        }
    }

    @Override
    protected void refresh() {
        // A refresh repeats bind(), which rebuilds the rule row and resets the toggle to
        // unchecked.
        bind();
    }

    /**
     * When agreementEnabled is false, only a message is shown and onRefused runs. Otherwise
     * agreeing in the dialog checks the toggle before running onAgreed.
     */
    private void checkRuleAndRun(Runnable onAgreed, @Nullable Runnable onRefused) {
        if (!agreementEnabled) {
            ((DouyinMigrateLoginCallback) callback).showMessage(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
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

            @Override
            public void onBindRuleText(TextView privacyRuleView) {
                setupPrivacyRule(privacyRuleView);
            }
        });
        dlg.setEventKeys("douyin_transfer_agree_rule_alert", "agree", "refuse").execute();
    }

    /**
     * The text is the prefix followed by ruleName. Only the name range is a link, and clicking it
     * marks and forwards ruleUrl.
     */
    private void setupPrivacyRule(TextView ruleView) {
        int textColor = ViewUtils.getColor(activity, R.color.netease_mpay__font_h13, true);
        ArrayList<LinkText.Link> links = new ArrayList<>();

        StringBuilder rule = new StringBuilder(PluginHelper.getText(activity, R.string.netease_mpay__privacy_agreed));
        int nameStart = rule.length();
        rule.append(ruleName);
        links.add(new LinkText.Link(nameStart, rule.length(), textColor, new DebounceClickListener() {
            @Override
            public void onDebounceClick(View v) {
                WebLinksHandler.DirectLoadRegistry.markDirectLoad(ruleUrl);
                ((DouyinMigrateLoginCallback) callback).onPrivacyRuleClick(ruleUrl);
            }
        }));

        LinkText.apply(ruleView, rule.toString(), links);
    }

    /**
     * Requires ruleToggle from initRuleView(). A checked toggle runs the action right away;
     * otherwise the privacy check decides whether it runs.
     */
    private void runIfToggleChecked(Runnable onRuleChecked, @Nullable Runnable onRuleUnchecked) {
        if (ruleToggle.isChecked()) {
            onRuleChecked.run();
        } else {
            checkRuleAndRun(onRuleChecked, onRuleUnchecked);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }
}
