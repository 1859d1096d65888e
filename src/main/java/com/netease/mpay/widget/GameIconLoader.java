package com.netease.mpay.widget;

import android.app.Activity;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Shows the game's icon (the app's icon) with corners rounded by the given part of its width.
 */
public class GameIconLoader {
    public static void load(Activity activity, ImageView view, final float cornerRatio) {
        view.setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), v.getWidth() * cornerRatio);
            }
        });
        view.setClipToOutline(true);
    }
}
