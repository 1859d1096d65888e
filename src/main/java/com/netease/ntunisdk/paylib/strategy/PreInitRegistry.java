/*
 * Loads PreInitRegistryImpl by name and calls its static preInitAll, so a build without that class
 * logs a warning instead of failing.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;

import com.netease.ntunisdk.paylib.log.LogHelper;

import java.lang.reflect.Method;

/**
 * 静态预初始化集中调度入口，通过反射调用 PreInitRegistryImpl。
 */
public class PreInitRegistry {

    private static final String IMPL_CLASS = "com.netease.ntunisdk.paylib.strategy.PreInitRegistryImpl";

    public static void preInitAll(Context appCtx) {
        try {
            Class<?> cls = Class.forName(IMPL_CLASS);
            Method m = cls.getMethod("preInitAll", Context.class);
            m.invoke(null, appCtx);
        } catch (ClassNotFoundException e) {
            LogHelper.w("PreInitRegistry: impl class not found, skip");
        } catch (Exception e) {
            // Other failures, such as a missing method or an exception thrown inside preInitAll
            // and wrapped by invoke, are logged and swallowed.
            LogHelper.e("PreInitRegistry: preInitAll failed", e);
        }
    }
}
