/*
 * Checks the order in which CallbackHookManager runs hooks. Each hook built by hook() records its
 * key and then throws if its code is negative, or else finishes with its code and key. done
 * records the final code and message. With no hooks, done gets 0 "no hooks". Registered hooks run
 * from highest priority down, and a hook that throws is passed over. When every hook passes, done
 * gets 0 "all hooks passed".
 */
package com.netease.ntunisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hook chain: highest priority first, the first failing code ends it, a throwing hook passes. */
@RunWith(RobolectricTestRunner.class)
public class CallbackHookManagerTest {
    private final List<String> calls = new ArrayList<>();

    /**
     * A negative code makes the hook throw instead of calling onFinish, so the hook never reports
     * a result.
     */
    private CallbackHook<String> hook(final String key, final int priority, final int code) {
        return new CallbackHook<String>() {
            @Override
            public int getPriority() {
                return priority;
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public void onHook(String data, Callback callback) {
                calls.add(key);
                if (code < 0) {
                    throw new IllegalStateException(key);
                }
                callback.onFinish(code, key);
            }
        };
    }

    private final CallbackHook.Callback done = new CallbackHook.Callback() {
        @Override
        public void onFinish(int code, String msg) {
            calls.add("done " + code + " " + msg);
        }
    };

    @Test
    public void hooksRunByPriorityUntilOneFails() {
        CallbackHookManager<String> manager = new CallbackHookManager<>();
        manager.notifyHooks("order", 0, done);
        manager.register(hook("low", 1, 0));
        manager.register(hook("throws", 5, -1));
        manager.register(hook("high", 9, 0));
        manager.notifyHooks("order", 0, done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("done 0 no hooks", "high", "throws", "low", "done 0 all hooks passed"), calls);

        calls.clear();
        // This hook has priority 3, so it runs after "throws" (5) and before "low" (1). Its code 7
        // ends the chain, so "low" never runs and done gets 7 with the message "stop".
        manager.register(hook("stop", 3, 7));
        manager.notifyHooks("order", 0, done);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("high", "throws", "stop", "done 7 stop"), calls);
    }
}
