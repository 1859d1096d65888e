/*
 * Sets up the one-pass page: bind() shows the carrier from OnePassInfo, lets the Callback set the
 * game icon, and builds a rule line whose two linked spans call openPrivacyRule and
 * openServiceRule. The rule toggle is the gate: each change is passed to setPrivacyChecked, and
 * the login button reads the toggle again at click time. Only a checked toggle with non-null info
 * reaches fillAccount, which gets the carrier token.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.CheckBoxToggle;
import com.netease.mpay.widget.DebounceClickListener;
import com.netease.mpay.widget.ErrorDialog;
import com.netease.mpay.widget.LinkText;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

/**
 * One-pass login: the carrier's number is logged in with one button once its rules are agreed
 * (its own box, reported to the page); "other" switches to the agree mode's mobile page.
 */
public class OnePassView extends OnePassSubview {

    public interface Callback extends SubviewCallback {
        void fillAccount(String account);

        void openServiceRule();

        void openPrivacyRule();

        void setAccountName(String accountName);

        void setPrivacyChecked(boolean checked);

        void setIconResource(ImageView iv);

        void onSwitchAgreeMode();
    }

    /**
     * Created anew by each bind; the login listener reads this field at click time, so it checks
     * the toggle of the latest bind.
     */
    private CheckBoxToggle ruleToggle;

    public OnePassView(Activity activity, OnePassInfo info, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_one_pass), info, callback);
    }

    @Override
    void bind() {
        final Callback cb = (Callback) callback;
        // May be null: the carrier label then stays empty and the login click does nothing beyond
        // the rule check.
        final OnePassInfo info = (OnePassInfo) data;
        ((TextView) rootView.findViewById(R.id.netease_mpay__one_pass_carrier)).setText(info == null ? "" : info.channelId);
        cb.setIconResource((ImageView) rootView.findViewById(R.id.netease_mpay__game_icon));
        ruleToggle = new CheckBoxToggle(rootView.findViewById(R.id.netease_mpay__rule_selected),
                rootView.findViewById(R.id.netease_mpay__rule_unselected), false)
                .setOnCheckedChangeListener(new CheckBoxToggle.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        cb.setPrivacyChecked(isChecked);
                    }
                });
        rootView.findViewById(R.id.netease_mpay__rule_checkbox_content).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Tapping the rule row flips the toggle from its current state.
                ruleToggle.setChecked(!ruleToggle.isChecked());
            }
        });
        int color = ViewUtils.getColor(activity, R.color.netease_mpay__font_h5, true);
        String privacy = PluginHelper.getText(activity, R.string.netease_mpay__privacy_rule_text);
        String service = PluginHelper.getText(activity, R.string.netease_mpay__service_rule_text);
        // The rule line is built as one string while each link records the span it covers. With a
        // 6-character prefix and a 4-character privacy text, the privacy link covers 6 to 10; a
        // 1-character joiner then puts the service link's start at 11.
        StringBuilder text = new StringBuilder(PluginHelper.getText(activity, R.string.netease_mpay__privacy_agreed));
        ArrayList<LinkText.Link> links = new ArrayList<>();
        int start = text.length();
        text.append(privacy);
        links.add(new LinkText.Link(start, text.length(), color, new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.openPrivacyRule();
            }
        }));
        text.append(PluginHelper.getText(activity, R.string.netease_mpay__and2));
        start = text.length();
        text.append(service);
        links.add(new LinkText.Link(start, text.length(), color, new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                cb.openServiceRule();
            }
        }));
        // The finished text and its spans go to LinkText together, so the offsets must match this
        // exact string.
        LinkText.apply((TextView) rootView.findViewById(R.id.netease_mpay__privacy_rule), text.toString(), links);
        rootView.findViewById(R.id.netease_mpay__login_login).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Unchecked rules give a toast and stop; a null info with checked rules does
                // nothing.
                if (!ruleToggle.isChecked()) {
                    new ErrorDialog(activity).showToast(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login), 0, 0);
                } else if (info != null) {
                    cb.fillAccount(info.token);
                }
            }
        });
        rootView.findViewById(R.id.netease_mpay__login_with_other).setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                // Leaves the page through the Callback; nothing on this page is reset.
                cb.onSwitchAgreeMode();
            }
        });
    }
}
