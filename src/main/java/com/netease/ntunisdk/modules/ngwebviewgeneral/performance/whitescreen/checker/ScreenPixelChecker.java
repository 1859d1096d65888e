/*
 * Checks for a blank page below API 26 by drawing the WebView into a quarter-size bitmap on the
 * calling thread. The static judge, which the PixelCopy checker also uses, samples the bitmap on
 * the worker handler and posts the verdict to the main handler. Only a clearly drawn page ends the
 * chain, as normal; a near-uniform image passes to the next checker.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.CheckRequest;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.CheckResult;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptor;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptorChain;

/**
 * Android 8.0 以下：把 WebView 软件绘制成小图，在工作线程判断是否只有一种颜色
 */
public class ScreenPixelChecker implements AsyncInterceptor<CheckRequest, CheckResult> {
    static final String NAME = "pixel";
    /** 其它颜色占比超过此值即视为页面已绘制 */
    static final float DRAWN_RATIO = 0.01f;

    private final Handler mainHandler;
    private final Handler workerHandler;

    public ScreenPixelChecker(Handler mainHandler, Handler workerHandler) {
        this.mainHandler = mainHandler;
        this.workerHandler = workerHandler;
    }

    @Override
    public void intercept(final AsyncInterceptorChain<CheckRequest, CheckResult> chain) {
        final CheckRequest request = chain.getRequest();
        WebView webView = request.getWebView();
        // From API 26 on, the PixelCopy checker covers this case, so this one steps aside. A
        // zero-size view has nothing to draw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || webView.getWidth() == 0 || webView.getHeight() == 0) {
            chain.proceed(request);
            return;
        }
        // Quarter scale cuts the pixel count 16x, e.g. 1080x1920 becomes 270x480. max(1, ...)
        // keeps a side under 4 pixels from giving a zero-size bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, webView.getWidth() / 4), Math.max(1, webView.getHeight() / 4),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 0.25 makes the full view land inside the quarter-size bitmap.
        canvas.scale(0.25f, 0.25f);
        webView.draw(canvas);
        judge(NAME, bitmap, chain, mainHandler, workerHandler);
    }

    static void judge(final String name, final Bitmap bitmap, final AsyncInterceptorChain<CheckRequest, CheckResult> chain,
                      final Handler mainHandler, Handler workerHandler) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sampling runs on the worker thread. The bitmap is recycled right after, so
                // nothing may read it later.
                final float ratio = PixelSampler.otherColorRatio(bitmap);
                bitmap.recycle();
                // Traces and chain updates happen back on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CheckRequest request = chain.getRequest();
                        request.addTrace(name, "otherColorRatio=" + ratio);
                        // Only a ratio strictly above 1% counts as drawn, e.g. 0.02 finishes as
                        // normal. A ratio of 0.01 or less, such as 0 for a solid white page, is
                        // not called white screen here but passed on.
                        if (ratio > DRAWN_RATIO) {
                            chain.finish(CheckResult.normal(name, "otherColorRatio=" + ratio));
                        } else {
                            chain.proceed(request);
                        }
                    }
                });
            }
        });
    }
}
