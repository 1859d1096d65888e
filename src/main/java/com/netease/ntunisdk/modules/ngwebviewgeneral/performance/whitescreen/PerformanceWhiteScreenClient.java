/*
 * Detects blank WebView pages after each load and reports them as a trace event. onPageStarted
 * bumps a page version, clears the previous page's state and, for whitelisted URLs, schedules a
 * check after checkDelayMillis; onPageFinished replaces that check with one 500 ms later. The
 * first check that runs for a page builds a CheckRequest and runs two pixel checkers and a JS
 * content checker through an AsyncInterceptorChain, which passes its verdict to onCheckResult. The
 * JS checker's answer comes back through onJsPrompt, which hands it to the current chain. State is
 * reset on every new page and in destroy, which also stops the worker thread.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEvent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.event.WVTraceEventManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.WebViewLayeredConfigJsonManager;
import com.netease.ntunisdk.modules.ngwebviewgeneral.layeredconfig.model.PerformanceMonitorConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.base.AbstractPerformanceClient;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.log.PerformanceLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker.JsContentChecker;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker.ScreenPixelAboveAPI26Checker;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker.ScreenPixelChecker;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptorChain;
import com.netease.ntunisdk.modules.ngwebviewgeneral.webkit.UniWebChromeClient;
import com.netease.ntunisdk.modules.ngwebviewgeneral.webkit.UniWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 白屏检测客户端（职责链+拦截器模式）
 * 
 *  核心设计：
 * - 使用 AsyncInterceptorChain 执行检测链：
 *   - ScreenPixelChecker
 *   - ScreenPixelAboveAPI26Checker
 *   - JsContentChecker
 * - 检测结果为白屏且配置开启时上报事件
 * 
 *  线程模型：
 * - mainHandler: 主线程消息队列，负责延迟调度检测
 * - workerHandler: 工作线程（HandlerThread），供检测器使用
 * - pageVersion: AtomicLong 标记页面版本
 * 
 *  引用传递：
 * - CheckRequest 携带 webView 引用
 * - 版本号校验防止使用旧页面数据
 * 
 * @see CheckRequest
 */
public class PerformanceWhiteScreenClient extends AbstractPerformanceClient implements 
        UniWebViewClient.UniWebViewClientContract,
        UniWebChromeClient.UniWebChromeClientContract {
    
    private static final String TAG = "PerformanceWhiteScreenClient";
    
    /** 主线程 Handler（用于超时调度） */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /** 工作线程 Handler（用于检测任务串行执行） */
    protected final Handler workerHandler;
    
    /** 工作线程（HandlerThread 复用） */
    protected final HandlerThread workerThread;
    
    /** 超时时间（ms），onPageStarted 后多久开始检测 */
    private final long checkDelayMillis;
    
    /** 页面版本号（每次 onPageStarted 递增，用于白屏检测等异步操作的版本校验） */
    protected final AtomicLong pageVersion = new AtomicLong(0);
    
    /** 当前页面的待执行检测任务 */
    protected Runnable pendingCheck;
    
    /**
     * 是否已经完成过检测（标记当前页面是否已检查，避免重复检测）
     *
     * 场景：onPageFinished 的 500ms 延迟检测 与 超时兜底检测 可能重复执行。
     */
    protected boolean hasChecked;
    
    /** 当前执行的拦截器链（用于取消和请求传递） */
    protected AsyncInterceptorChain<CheckRequest, CheckResult> currentChain;

    /** JS 内容检测器（监听 JS 返回结果消息） */
    protected JsContentChecker jsContentChecker;

    /**
     * Set for each page in onPageStarted from the config whitelist and reused by onPageFinished.
     * It starts true, so an onPageFinished with no earlier onPageStarted still schedules a check.
     */
    private boolean mIsCurrentPageWhitelisted = true;

    /** 页面开始时间（用于计算与其它性能指标时间戳的相对时间） */
    protected long pageStartTime;

    /**
     * 构造函数
     * @param eventManager 事件管理器
     * @param checkDelayMillis 超时时间（ms）
     */
    public PerformanceWhiteScreenClient(WVTraceEventManager eventManager, long checkDelayMillis) {
        super(eventManager);
        this.checkDelayMillis = checkDelayMillis;
        // 创建工作线程（用于检测任务串行执行，避免多线程竞争）
        this.workerThread = new HandlerThread("WhiteScreenWorker");
        // The thread must be started before getLooper() is called, because an unstarted
        // HandlerThread returns a null looper. Each client owns its own thread until destroy.
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
    }
    
    /**
     * 构造函数（使用默认超时 3000ms）
     * @param eventManager 事件管理器
     */
    public PerformanceWhiteScreenClient(WVTraceEventManager eventManager) {
        // Delegates with a 3000 ms fallback delay, used when onPageFinished never arrives.
        this(eventManager, 3000);
    }
    
    // ==================== 页面生命周期回调（入口触发） ====================
    
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favIcon) {
        // 记录页面开始时间（用于上报相对时间）
        this.pageStartTime = System.currentTimeMillis();
        
        // 递增版本号
        pageVersion.incrementAndGet();
        
        // 重置状态
        resetOnNewPage();

        // 检查当前 URL 是否在白名单内，不在白名单则不启动白屏检测
        mIsCurrentPageWhitelisted =
                WebViewLayeredConfigJsonManager.getInstance()
                        .getPerformanceMonitorConfig()
                        .isUrlMatchWhitelist(url);

        if (PerformanceLog.isDebug()) {
            PerformanceLog.d(TAG, "onPageStarted url=" + url + ", whitelisted=" + mIsCurrentPageWhitelisted);
        }
        
        // 仅对白名单内的 URL 启动超时检测
        if (mIsCurrentPageWhitelisted) {
            scheduleCheck(webView, url, checkDelayMillis);
        }
    }
    
    @Override
    public void onPageFinished(WebView webView, String url) {
        // Removes the timeout check scheduled by onPageStarted so that the shorter check below
        // replaces it.
        cancelPendingCheck();

        // Example: a page started at t=0 and finished at t=1200 is checked at t=1700. If it never
        // finishes, the check runs at t=checkDelayMillis instead.
        if (mIsCurrentPageWhitelisted) {
            // 延迟 500ms 后再检测
            scheduleCheck(webView, url, 500);
        }
    }
    
    // ==================== 核心检测逻辑（职责链模式） ====================
    
    /**
     * 调度检测任务（使用版本号防止检测旧页面）
     */
    private void scheduleCheck(WebView webView, String url, long delayMillis) {
        // 记录调度时的版本号
        final long scheduledVersion = pageVersion.get();
        // The version is captured at scheduling time. If a new page has started before the delay
        // elapses, the version no longer matches and the task does nothing.
        pendingCheck = () -> {
            // 二次校验：检查是否仍是同一页面
            long currentVersion = pageVersion.get();
            if (scheduledVersion == currentVersion) {
                doCheck(webView, url);
            } else if (PerformanceLog.isDebug()) {
                PerformanceLog.d(TAG, "超时检测跳过: 页面已切换");
            }
        };
        // Posted to the main looper, so doCheck and the state it touches run on the main thread.
        mainHandler.postDelayed(pendingCheck, delayMillis);
    }
    
    /**
     * 执行检测（职责链模式）
     */
    private void doCheck(WebView webView, String url) {
        // 防重复：如果已经检测过，跳过本次检测
        if (hasChecked || webView == null) {
            // A second scheduled check for the same page returns here. A null WebView returns
            // before hasChecked is set, so a later check can still run.
            return;
        }
        hasChecked = true;

        // 构建检测请求和所有拦截器都跳过时的兜底结果
        CheckRequest request = new CheckRequest(
            webView,
            url,
            pageVersion.get(),
            pageStartTime
        );
        // A chain in which no interceptor decides therefore ends as a white screen, which
        // onCheckResult reports when the event is enabled.
        CheckResult fallbackResult = CheckResult.whiteScreen("fallback", "all_interceptors_skipped");

        // 将各个检测对象加入 Chain，启动流程
        List interceptors = new ArrayList<>();
        // ========== 阶段 1：像素检测 ==========
        interceptors.add(new ScreenPixelChecker(mainHandler,workerHandler));
        interceptors.add(new ScreenPixelAboveAPI26Checker(mainHandler, workerHandler));
        
        // ========== 阶段 2：JS 内容检测 ==========
        jsContentChecker = new JsContentChecker();
        // Kept in a field so that onJsPrompt can route the page's prompt reply to this checker
        // instance.
        interceptors.add(jsContentChecker);

        // The chain also holds the request; onCheckResult reads it back through getRequest for its
        // timing and traces.
        currentChain = new AsyncInterceptorChain<>(interceptors, request, this::onCheckResult, fallbackResult);

        currentChain.proceed(request);
    }
    
    /**
     * 页面重置时清理状态
     */
    private void resetOnNewPage() {
        hasChecked = false;
        cancelPendingCheck();
        // 清除 workerHandler 队列（避免执行上一个页面的待执行任务）
        workerHandler.removeCallbacksAndMessages(null);
        // 取消正在执行的拦截器链
        if (currentChain != null) {
            // Cancelling the chain and clearing both fields makes onJsPrompt ignore a late prompt
            // reply from the old page.
            currentChain.cancel();
            currentChain = null;
        }
        jsContentChecker = null;
    }
    
    private void cancelPendingCheck() {
        if (pendingCheck != null) {
            mainHandler.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }
    
    /**
     * 处理检测结果
     * 由拦截器链回调
     */
    private void onCheckResult(CheckResult result) {
        long currentTime = System.currentTimeMillis();
        // Example: a page started at t=1000, a check started at t=4000 and a result at t=4200 give
        // checkStartRelativeMs 3000 and checkEndRelativeMs 3200.
        long totalDuration = currentTime - pageStartTime;

        // 从 currentChain 中获取 request 数据
        long relativeRequestTime = 0;
        String tracesJson = "";
        // Without a chain or request, the start offset stays 0 and the traces stay empty in both
        // the log and the event.
        if (currentChain != null) {
            CheckRequest request = currentChain.getRequest();
            if (request != null) {
                relativeRequestTime = request.getCheckStartTime() - pageStartTime;
                tracesJson = request.getTracesJo().toString();
            }
        }
        
        if (PerformanceLog.isDebug()) {
            PerformanceLog.i(TAG, "白屏检测完成: " + result.getType() +
                    ", 检测方式=" + result.getChecker() +
                    ", 详情=" + result.getDetail() +
                    ", 检测开始=" + relativeRequestTime + "ms" +
                    ", 检测完成=" + totalDuration + "ms" +
                    ", traces=" + tracesJson);
        }

        PerformanceMonitorConfig config = WebViewLayeredConfigJsonManager
                .getInstance()
                .getPerformanceMonitorConfig();

        // Only white-screen verdicts are reported, and only while the white-screen switch in the
        // layered config is on. Normal results appear only in the debug log.
        if (result.isWhiteScreen() && config.getWvWhiteScreen().isEnable()) {
            // 只上报事件，补充详细信息
            // relativeRequestTime: 检测开始时相对于 onPageStarted 的时间
            // totalDuration: 检测完成时相对于 onPageStarted 的时间
            WVTraceEvent event = createEvent("wv_whiteScreen");
            // createEvent can yield null, in which case nothing is reported.
            if (event != null) {
                event.put("checkStartRelativeMs", relativeRequestTime)   // 检测开始：相对于 onPageStarted
                     .put("checkEndRelativeMs", totalDuration)           // 检测完成：相对于 onPageStarted
                     .put("checker", result.getChecker())
                     .put("traces", tracesJson);
                report(event);
            }
        }
    }

    // ==================== JS 检测结果消息处理 ====================
    
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The page signals a check result by calling prompt with this fixed message, and the
        // result payload travels in defaultValue.
        if ("PROMPT_WHITE_SCREEN_CHECK".equals(message)) {
            // 委托给 JsContentChecker 处理异步回调
            if (currentChain != null && jsContentChecker != null) {
                jsContentChecker.onAsyncResult(defaultValue, currentChain);
            }
            // 必须确认 prompt，避免阻塞 JS 执行
            confirmJsPromptResult(result);
            // Returning true marks the prompt as handled by this client. Any other message returns
            // false and is left to other handlers.
            return true;
        }
        return false;
    }
    
    /**
     * 确认 JS Prompt 结果
     * @param result JsPromptResult
     */
    protected void confirmJsPromptResult(JsPromptResult result) {
        result.confirm();
    }
    
    /**
     * 清理资源
     */
    public void destroy() {
        cancelPendingCheck();
        resetOnNewPage();
        // 关闭工作线程
        if (workerThread.isAlive()) {
            // quitSafely ends the looper after the messages already due have run. After this,
            // posts to workerHandler are no longer delivered, so the client is not reusable.
            workerThread.quitSafely();
        }
    }
}
