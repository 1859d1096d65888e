package com.netease.xyq;

import android.content.Context;
import android.content.Intent;

import org.belnofen.widget.api.WidgetApi;

/**
 * A tap on one of the game's home-screen widgets opens the game.
 */
public class MyOnWidgetClick implements WidgetApi.OnWidgetClickCallback {
    @Override
    public void onWidgetClick(Context context, String provider) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
