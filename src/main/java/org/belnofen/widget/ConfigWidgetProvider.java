// What the app's home-screen widget providers share: each shows the widget config the game set
// through the widget SDK and hands taps to its click callback, under its own provider class.
package org.belnofen.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import org.belnofen.widget.api.WidgetApi;

public abstract class ConfigWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        WidgetApi.showConfig(context, manager, ids, getClass());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WidgetApi.ACTION_CLICK.equals(intent.getAction())) {
            WidgetApi.onClick(context, getClass());
        } else {
            super.onReceive(context, intent);
        }
    }
}
