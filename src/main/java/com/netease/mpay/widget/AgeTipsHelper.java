/*
 * Holds the age-rating icon settings and puts the configured drawable into an ImageView.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The age-rating icon of the content pages.
 */
public class AgeTipsHelper {
    /**
     * A shared Config with every field at its default (disabled, no icon, no listener), so binding
     * it clears the image.
     */
    public static final Config DEFAULT_CONFIG = new Config();

    public static void bindIcon(Activity activity, ImageView view, Config config) {
        view.setImageDrawable(config.icon);
    }

    public static class Config {
        public boolean enabled;
        public Drawable icon;
        public Listener listener;
    }

    public interface Listener {
        void onClick();
    }
}
