// Stand-in for the SDK host's web view bridge: a page's native call reaches the game through it.
package com.netease.ntunisdk.base;

public class WebViewProxy {
    private static final WebViewProxy INST = new WebViewProxy();

    private final CallbackInterface callbackInterface = new CallbackInterface();

    public static WebViewProxy getInstance() {
        return INST;
    }

    public CallbackInterface getCallbackInterface() {
        return callbackInterface;
    }

    // The game registers no web view listener, so a native call ends in the log.
    public static class CallbackInterface {
        public void nativeCall(String action, String data) {
            UniSdkUtils.i("UniSDK WebViewProxy", "nativeCall: action=" + action + ", data=" + data);
        }
    }
}
