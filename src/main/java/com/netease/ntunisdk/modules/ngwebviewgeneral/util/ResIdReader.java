/*
 * Looks up resource ids by name in the app's own package, for the id, drawable and layout types.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.content.Context;

/**
 * 按名称查找应用包内的资源 id，找不到时为 0
 */
public class ResIdReader {
    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    private static int getResId(Context context, String name, String type) {
        // The lookup happens at run time, so a resource that was renamed or stripped at build time
        // yields 0 rather than a compile error.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
