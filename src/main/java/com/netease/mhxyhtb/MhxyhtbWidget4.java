package com.netease.mhxyhtb;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import org.belnofen.widget.api.WidgetApi;

/**
 * One of the game's home-screen widgets: shows the widget config the game set through the widget
 * SDK, and hands taps to the SDK's click callback.
 */
public class MhxyhtbWidget4 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        WidgetApi.showConfig(context, manager, ids, MhxyhtbWidget4.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WidgetApi.ACTION_CLICK.equals(intent.getAction())) {
            WidgetApi.onClick(context, MhxyhtbWidget4.class);
        } else {
            super.onReceive(context, intent);
        }
    }
}
