// The app's home-screen widget API: keeps the widget config and click callback in
// preferences, bans or allows a widget provider by switching its component off or on, and
// updates every widget of the app (the providers show the config text).
package org.belnofen.widget.api;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RemoteViews;

public class WidgetApi {
    /** Implemented by the class given to setOnWidgetClickCallback; made anew for each click. */
    public interface OnWidgetClickCallback {
        void onWidgetClick(Context context, String provider);
    }

    public static final String ACTION_CLICK = "org.belnofen.widget.action.CLICK";
    private static final String TAG = "WidgetApi";
    private static final String PREFS = "belnofen_widget";

    public static void setConfig(Context context, String config) {
        prefs(context).edit().putString("config", config).apply();
    }

    public static String getConfig(Context context) {
        return prefs(context).getString("config", "");
    }

    public static void setOnWidgetClickCallback(Context context, Class<?> callback) {
        prefs(context).edit().putString("click_callback", callback.getName()).apply();
    }

    public static void banWidget(Context context, Class<?> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void allowWidget(Context context, Class<?> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /** Sends an update to each widget provider of this app that has widgets placed. */
    public static void updateAllWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!info.provider.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    /** The providers' view: the config text; a tap comes back to the provider as ACTION_CLICK. */
    public static void showConfig(Context context, AppWidgetManager manager, int[] ids, Class<?> provider) {
        RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
        views.setTextViewText(android.R.id.text1, getConfig(context));
        Intent click = new Intent(ACTION_CLICK).setClass(context, provider);
        views.setOnClickPendingIntent(android.R.id.text1, PendingIntent.getBroadcast(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.updateAppWidget(ids, views);
    }

    /** Runs the registered click callback, if any. */
    public static void onClick(Context context, Class<?> provider) {
        String name = prefs(context).getString("click_callback", null);
        if (name == null) {
            return;
        }
        try {
            ((OnWidgetClickCallback) Class.forName(name).getDeclaredConstructor().newInstance())
                    .onWidgetClick(context, provider.getName());
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "click callback " + name + " failed", e);
        }
    }

    private static void setEnabled(Context context, Class<?> provider, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, provider), state,
                PackageManager.DONT_KILL_APP);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
