/*
 * Static wrappers over android.util.Log that use the tag UniSDK_evonet by default. Only debug
 * lines depend on the debug flag; info, warning, error and stack-trace lines are always written.
 * Traces are logged as debug lines and also passed to the client-log proxy from SDKContext when
 * one is set.
 */
package com.netease.ntunisdk.evonet.base;

import android.util.Log;

import com.netease.ntunisdk.evonet.Proxy;
import com.netease.ntunisdk.evonet.core.NetworkSliceData;
import com.netease.ntunisdk.evonet.core.SDKContext;

/**
 * Log of the network module; debug lines only while debug is on. Traces go to the host's
 * client-log proxy when one is set.
 */
public class Logger {
    private static final String TAG = "UniSDK_evonet";
    /**
     * volatile so that a setDebug made on one thread is seen by logging threads.
     */
    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logStackTrace(Throwable t) {
        Log.w(TAG, Log.getStackTraceString(t));
    }

    public static void traceServerApi(NetworkSliceData data) {
        trace(data.toJSON().toString());
    }

    public static void traceDiagnose(String diagnose) {
        trace(diagnose);
    }

    /**
     * The proxy receives every trace whether or not debug is on; only the local log copy depends
     * on the flag.
     */
    private static void trace(String log) {
        d("trace:" + log);
        Proxy<Void, String> proxy = SDKContext.getInstance().getClientLogProxy();
        if (proxy != null) {
            proxy.handle(log);
        }
    }
}
