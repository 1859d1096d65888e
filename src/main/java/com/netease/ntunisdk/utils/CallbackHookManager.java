/*
 * Keeps a priority-sorted list of CallbackHook instances and runs them one after another on the
 * main thread; each hook starts only after the previous one reports the success code through its
 * callback. The list is guarded by synchronizing on itself, and notifyHooks works on a copy, so
 * registrations during a run affect only later runs. Two one-element arrays give the anonymous
 * classes shared mutable state: index points at the next hook, and invokeNext holds the step
 * Runnable so the callback can call it.
 */
package com.netease.ntunisdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * {@link CallbackHook} 的管理器：按优先级降序在主线程上串行调用各 hook。
 *
 * @param <T> hook 需要的数据载体
 */
public class CallbackHookManager<T> {

    private static final String TAG = "UniSDK netease";
    private static final String LOG_PREFIX = "[CallbackHookManager] ";

    private final List<CallbackHook<T>> hooks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Collections.sort is stable, so equal priorities keep registration order; for example,
     * registering A(5), B(10), C(5) yields B, A, C.
     */
    private final Comparator<CallbackHook<T>> priorityComparator =
            new Comparator<CallbackHook<T>>() {
                @Override
                public int compare(CallbackHook<T> a, CallbackHook<T> b) {
                    // 降序：优先级高的排前面；同优先级保持注册顺序（稳定排序）
                    return Integer.compare(b.getPriority(), a.getPriority());
                }
            };

    /** 注册 hook；已注册的同一 hook 忽略。 */
    public void register(CallbackHook<T> hook) {
        synchronized (hooks) {
            // contains uses equals, so a hook equal to one already registered counts as a
            // duplicate.
            if (hooks.contains(hook)) {
                UniSdkUtils.d(TAG, LOG_PREFIX + "register duplicate, ignore, key="
                        + hook.getKey() + ", priority=" + hook.getPriority());
                return;
            }
            hooks.add(hook);
            Collections.sort(hooks, priorityComparator);
            UniSdkUtils.d(TAG, LOG_PREFIX + "register ok, key=" + hook.getKey()
                    + ", priority=" + hook.getPriority() + ", size=" + hooks.size());
        }
    }

    /** 注销 hook；不存在则 no-op。 */
    public void unregister(CallbackHook<T> hook) {
        synchronized (hooks) {
            hooks.remove(hook);
            UniSdkUtils.d(TAG, LOG_PREFIX + "unregister, key=" + hook.getKey()
                    + ", size=" + hooks.size());
        }
    }

    /** 当前已注册 hook 数。 */
    public int size() {
        synchronized (hooks) {
            return hooks.size();
        }
    }

    /**
     * 顺序唤起所有已注册 hook。
     * <p>
     * 非主线程调用时会切到主线程执行。
     *
     * @param data               hook 数据载体
     * @param successCode        约定的成功码（一般 0）
     * @param finalFinishCallback 全部 hook 通过时以 successCode 回调；
     *                           某个 hook 中断时以该 hook 的 code 与 msg 回调。
     */
    public void notifyHooks(T data, final int successCode,
                            final CallbackHook.Callback finalFinishCallback) {
        // 快照，避免遍历过程中 hook 列表被并发修改
        final List<CallbackHook<T>> snapshot;
        synchronized (hooks) {
            snapshot = new ArrayList<>(hooks);
        }
        UniSdkUtils.d(TAG, LOG_PREFIX + "notifyHooks: size=" + snapshot.size()
                + ", successCode=" + successCode + ", data=" + data);

        // With no hooks the final callback fires at once on the calling thread, not on the main
        // thread as in the other paths.
        if (snapshot.isEmpty()) {
            if (finalFinishCallback != null) {
                finalFinishCallback.onFinish(successCode, "no hooks");
            }
            return;
        }

        // 自我寻址 Runnable 数组，便于在回调内部继续调用下一个 hook
        final Runnable[] invokeNext = new Runnable[1];
        final int[] index = new int[]{0};
        final CallbackHook.Callback chainCallback = new CallbackHook.Callback() {
            @Override
            public void onFinish(final int code, final String msg) {
                // hook 内部可能在子线程回调，统一 post 到主线程保证串行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UniSdkUtils.d(TAG, LOG_PREFIX + "hook onFinish: code=" + code + ", msg=" + msg);
                        if (code != successCode) {
                            // hook 主动中断：不再继续串行链，把中断结果交给 finalFinishCallback
                            if (finalFinishCallback != null) {
                                finalFinishCallback.onFinish(code, msg);
                            }
                            return;
                        }
                        invokeNext[0].run();
                    }
                });
            }
        };

        invokeNext[0] = new Runnable() {
            @Override
            public void run() {
                // Example with priorities 10 and 5: hook 10 runs and index becomes 1. It succeeds,
                // so hook 5 runs and index becomes 2. When hook 5 succeeds, this branch reports
                // "all hooks passed". Had hook 10 finished with another code, hook 5 would never
                // run.
                if (index[0] >= snapshot.size()) {
                    // 全部 hook onFinish(successCode) → 通知调用方继续
                    if (finalFinishCallback != null) {
                        finalFinishCallback.onFinish(successCode, "all hooks passed");
                    }
                    return;
                }
                final CallbackHook<T> hook = snapshot.get(index[0]);
                final int currIndex = index[0];
                index[0]++;
                UniSdkUtils.d(TAG, LOG_PREFIX + "invoke hook[" + currIndex + "]: key="
                        + hook.getKey() + ", priority=" + hook.getPriority());
                try {
                    hook.onHook(data, chainCallback);
                } catch (Exception e) {
                    // hook 实现若抛异常，打日志但不中断整条串行链：按 success 处理继续后续 hook
                    UniSdkUtils.e(TAG, LOG_PREFIX + "onHook exception, skip hook[" + currIndex + "]: "
                            + e.getMessage());
                    // A throwing hook counts as passed, and the next hook runs at once inside this
                    // Runnable rather than through a posted onFinish.
                    invokeNext[0].run();
                }
            }
        };
        // 在主线程启动串行链
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invokeNext[0].run();
        } else {
            mainHandler.post(invokeNext[0]);
        }
    }

    /**
     * With no final callback, a breaking code just ends the chain and nothing is notified.
     */
    public void notifyHooks(T data, int successCode) {
        notifyHooks(data, successCode, null);
    }
}
