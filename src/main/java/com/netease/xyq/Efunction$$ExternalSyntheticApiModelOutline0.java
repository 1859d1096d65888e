/*
 * Wraps single calls to newer Android framework APIs in static overloads of m, each forwarding its
 * arguments unchanged to one constructor, method or field. The methods keep no state and may be
 * called in any order.
 */
package com.netease.xyq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.netease.game.MessiahNativeActivity;
import com.netease.messiah.ScreenRecordService;

/* Outlined calls to newer Android APIs */
public final class Efunction$$ExternalSyntheticApiModelOutline0 {
    public static Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static ComponentName m(MessiahNativeActivity messiahNativeActivity, Intent intent) {
        return messiahNativeActivity.startForegroundService(intent);
    }

    /**
     * Writes the cutout mode as given, with no range check on the int.
     */
    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    /**
     * The last int is the foreground service type for the three-argument startForeground.
     */
    public static void m(ScreenRecordService screenRecordService, int i, Notification notification, int i2) {
        screenRecordService.startForeground(i, notification, i2);
    }

    public static boolean m(MessiahNativeActivity messiahNativeActivity) {
        return messiahNativeActivity.isInMultiWindowMode();
    }
}
