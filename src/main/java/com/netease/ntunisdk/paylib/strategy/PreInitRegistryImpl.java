/*
 * Calls H5PayStrategy's own static doStaticPreInit through reflection. It skips quietly when that
 * class declares none and logs any other failure.
 */
package com.netease.ntunisdk.paylib.strategy;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 通过直接类引用调用各策略的 {@code doStaticPreInit}。
 */
public class PreInitRegistryImpl {

    public static void preInitAll(Context appCtx) {
        try {
            // getDeclaredMethod sees only methods declared on H5PayStrategy itself, so the no-op
            // inherited from PaymentStrategyWrapper is not picked up.
            Method m = H5PayStrategy.class.getDeclaredMethod("doStaticPreInit", Context.class);
            if (Modifier.isStatic(m.getModifiers())) {
                m.invoke(null, appCtx);
            }
        } catch (NoSuchMethodException e) {
            // 策略未声明静态预初始化钩子：跳过
        } catch (Exception e) {
            Log.w("PreInitRegistry", "preInit failed for H5", e);
        }
    }
}
