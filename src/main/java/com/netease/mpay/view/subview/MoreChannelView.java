/*
 * Builds the channel list at bind time: one Button per ServerLogin in Config.channels, each click
 * forwarding that channel's type to Callback.setPageMode, plus the fixed more button that forwards
 * PAGE_MORE. Right after each button is added, the Callback's bindPrivacyView gets the list as
 * scope and that button as anchor.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.ServerLogin;
import com.netease.mpay.widget.DebounceClickListener;

import java.util.ArrayList;

/**
 * A button for each channel of the list (a click picks that channel's page by its type) and a
 * "more" button to the second page (page 10001).
 */
public class MoreChannelView extends Subview {
    public static final int PAGE_MORE = 10001;

    public enum Style {
        LOGIN
    }

    public static class Config {
        final Style style;
        final ArrayList<ServerLogin> channels;

        public Config(Style style, ArrayList<ServerLogin> channels) {
            this.style = style;
            this.channels = channels;
        }
    }

    public interface Callback extends SubviewCallback {
        void setPageMode(int page);

        void bindPrivacyView(View privacyScope, TextView anchor, ServerLogin serverLogin);
    }

    public MoreChannelView(Activity activity, Config config, Callback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_more_channel), config, callback);
    }

    @Override
    void bind() {
        ViewGroup list = rootView.findViewById(R.id.netease_mpay__channel_list);
        // Cleared first so a repeat bind replaces the buttons instead of adding a second set.
        list.removeAllViews();
        ArrayList<ServerLogin> channels = ((Config) data).channels;
        // A null list makes no channel buttons; only the more button is wired.
        for (int i = 0; channels != null && i < channels.size(); i++) {
            // Final copy so each click listener keeps its own channel rather than the loop index.
            final ServerLogin channel = channels.get(i);
            Button button = new Button(activity);
            button.setText(channel.name);
            button.setOnClickListener(new DebounceClickListener() {
                @Override
                protected void onDebounceClick(View v) {
                    ((Callback) callback).setPageMode(channel.type);
                }
            });
            // Added before bindPrivacyView so the anchor is already inside the scope it is given.
            list.addView(button);
            ((Callback) callback).bindPrivacyView(list, button, channel);
        }
        Button more = rootView.findViewById(R.id.netease_mpay__more_channel);
        more.setText(PluginHelper.getText(activity, R.string.netease_mpay__more_channel));
        more.setOnClickListener(new DebounceClickListener() {
            @Override
            protected void onDebounceClick(View v) {
                ((Callback) callback).setPageMode(PAGE_MORE);
            }
        });
    }
}
