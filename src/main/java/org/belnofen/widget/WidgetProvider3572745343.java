// One of the app's home-screen widget providers: shows the widget config and hands taps to the
// registered click callback.
package org.belnofen.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import org.belnofen.widget.api.WidgetApi;

public class WidgetProvider3572745343 extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        WidgetApi.showConfig(context, manager, ids, WidgetProvider3572745343.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WidgetApi.ACTION_CLICK.equals(intent.getAction())) {
            WidgetApi.onClick(context, WidgetProvider3572745343.class);
        } else {
            super.onReceive(context, intent);
        }
    }
}
