/*
 * Checks for a blank page on API 26 and above. It copies the WebView's window region with
 * PixelCopy into a full-size bitmap and hands that to ScreenPixelChecker.judge. Unsupported cases
 * and failed copies pass the request on with proceed, so a later checker decides. The copy
 * callback runs on the worker handler, and judge posts its verdict back to the main handler.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.PixelCopy;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.CheckRequest;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.CheckResult;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptor;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptorChain;

/**
 * Android 8.0 及以上：用 PixelCopy 从窗口取 WebView 所在区域的像素；取不到时交给下一个检测器
 */
public class ScreenPixelAboveAPI26Checker implements AsyncInterceptor<CheckRequest, CheckResult> {
    static final String NAME = "pixelCopy";

    private final Handler mainHandler;
    private final Handler workerHandler;

    public ScreenPixelAboveAPI26Checker(Handler mainHandler, Handler workerHandler) {
        this.mainHandler = mainHandler;
        this.workerHandler = workerHandler;
    }

    @Override
    public void intercept(final AsyncInterceptorChain<CheckRequest, CheckResult> chain) {
        final CheckRequest request = chain.getRequest();
        WebView webView = request.getWebView();
        // Skipped below API 26 and when the context is not an Activity, since PixelCopy needs its
        // Window. Also skipped when the view has no size yet, because a zero-size bitmap cannot be
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !(webView.getContext() instanceof Activity)
                || webView.getWidth() == 0 || webView.getHeight() == 0) {
            chain.proceed(request);
            return;
        }
        int[] location = new int[2];
        webView.getLocationInWindow(location);
        // Window coordinates come from getLocationInWindow. For example, a 1080x600 view at (0,
        // 200) copies the rect (0, 200)-(1080, 800).
        Rect rect = new Rect(location[0], location[1], location[0] + webView.getWidth(), location[1] + webView.getHeight());
        // Full-size ARGB_8888 buffer; judge recycles it after sampling.
        final Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            PixelCopy.request(((Activity) webView.getContext()).getWindow(), rect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        ScreenPixelChecker.judge(NAME, bitmap, chain, mainHandler, workerHandler);
                    } else {
                        // A failed copy records its result code as this checker's trace before
                        // falling through to the next checker.
                        request.addTrace(NAME, "copyResult=" + copyResult);
                        chain.proceed(request);
                    }
                }
            }, workerHandler);
        } catch (RuntimeException e) {
            // An exception thrown synchronously by PixelCopy.request is recorded and the chain
            // moves on instead of waiting for a callback that will not come.
            request.addTrace(NAME, "error=" + e.getMessage());
            chain.proceed(request);
        }
    }
}
