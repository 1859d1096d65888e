/*
 * Screen and window queries for the SDK pages (size class, orientation, top cutout inset), colour
 * lookup with an optional skin, and launching of URLs and the app settings page. LifecycleCallback
 * pairs a settings launch with the host page's lifecycle events to detect when the user returns.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.netease.mpay.Logger2;
import com.netease.mpay.runtime.AppRuntime;

public class ViewUtils {
    /**
     * Masks screenLayout down to its size bits; both the LARGE and the XLARGE size classes count
     * as tablet, while SMALL and NORMAL do not.
     */
    public static boolean isTablet(Activity activity) {
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the landscape state of the new configuration differs from the recorded one, e.g.
     * wasLandscape true with a portrait config gives true.
     */
    public static boolean isOrientationChanged(boolean wasLandscape, Configuration config) {
        return wasLandscape != (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * The top cutout inset (at least minOffset), so nothing is placed under a notch.
     */
    public static int getSafeOffset(Activity activity, int minOffset) {
        // Before API 28 there is no DisplayCutout, and the root insets are null until the decor
        // view is attached; in both cases offset stays 0 and minOffset wins. Example: an 80 px
        // cutout with minOffset 48 gives 80, and no cutout gives 48.
        int offset = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                offset = cutout.getSafeInsetTop();
            }
        }
        return Math.max(offset, minOffset);
    }

    /**
     * A colour resource; skinned through the plug-in when skinned is set and the plug-in has it.
     */
    public static int getColor(Context context, int colorId, boolean skinned) {
        // When skinned is false or the plug-in returns null, the colour comes from the app's
        // resources, resolved against the context's theme.
        Integer color = skinned ? com.netease.mpay.PluginHelper.getColor2(colorId) : null;
        return color != null ? color : context.getResources().getColor(colorId, context.getTheme());
    }

    public static void setText(Activity activity, android.widget.TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void openUrl(Activity activity, String url) {
        // A failure to start a viewer, such as no activity that handles the url, is only logged,
        // so the caller gets no signal.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Sends the user to the app's settings page and calls onFinish once the page is back in
     * front (shown, ready or focused again after it lost focus).
     */
    public static abstract class LifecycleCallback {
        /**
         * waiting is set by start and cleared when onFinish fires, so onFinish runs at most once
         * per start; left records a focus loss after start, so a show or focus event that arrives
         * before the settings page covers this one does not end the wait.
         */
        private boolean waiting;
        private boolean left;

        public abstract boolean check(Object token);

        public abstract void onFinish();

        public void start(Object token) {
            // The flags are reset before anything else, so each start arms a fresh wait.
            waiting = true;
            left = false;
            Context context = AppRuntime.getInstance().getContext();
            if (context == null) {
                return;
            }
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
                // an activity, such as the application context.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                Logger2.error(e);
            }
        }

        public void onShow() {
            back();
        }

        public void onReady() {
            back();
        }

        /**
         * Losing focus marks that the user has left, and regaining it counts as a return.
         */
        public void onFocusChanged(boolean hasFocus) {
            if (!hasFocus) {
                left = true;
            } else {
                back();
            }
        }

        /**
         * Both flags are needed. Example: start, focus lost (left true), then onShow calls
         * onFinish once; a second onShow finds waiting false and does nothing.
         */
        private void back() {
            if (waiting && left) {
                waiting = false;
                onFinish();
            }
        }
    }
}
