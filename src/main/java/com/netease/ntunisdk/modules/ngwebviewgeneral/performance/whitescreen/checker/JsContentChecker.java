/*
 * Decides white screen from page content. intercept runs a script that counts visible body text
 * and media elements. The script reports through prompt rather than the evaluate callback, so the
 * chain moves only when onAsyncResult is called with that JSON.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.checker;

import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.CheckRequest;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.CheckResult;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptor;
import com.netease.ntunisdk.modules.ngwebviewgeneral.performance.whitescreen.interceptor.AsyncInterceptorChain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在页面中执行脚本统计可见文字与图形元素，结果经 prompt("PROMPT_WHITE_SCREEN_CHECK", json) 回到 onAsyncResult
 */
public class JsContentChecker implements AsyncInterceptor<CheckRequest, CheckResult> {
    static final String NAME = "jsContent";
    /**
     * Both counts are 0 when there is no body. Text is the trimmed innerText length; img, canvas,
     * svg, video and iframe count as media.
     */
    static final String SCRIPT = "(function(){var b=document.body;"
            + "var t=b?(b.innerText||'').trim().length:0;"
            + "var m=b?b.querySelectorAll('img,canvas,svg,video,iframe').length:0;"
            + "prompt('PROMPT_WHITE_SCREEN_CHECK',JSON.stringify({text:t,media:m}));})()";

    @Override
    public void intercept(AsyncInterceptorChain<CheckRequest, CheckResult> chain) {
        chain.getRequest().getWebView().evaluateJavascript(SCRIPT, null);
    }

    public void onAsyncResult(String value, AsyncInterceptorChain<CheckRequest, CheckResult> chain) {
        chain.getRequest().addTrace(NAME, String.valueOf(value));
        try {
            JSONObject jo = new JSONObject(value);
            // Any text or media ends the chain as normal, e.g. {"text":0,"media":2}. Both counts
            // at zero end it as white screen, without asking later checkers.
            if (jo.optInt("text") > 0 || jo.optInt("media") > 0) {
                chain.finish(CheckResult.normal(NAME, value));
            } else {
                chain.finish(CheckResult.whiteScreen(NAME, value));
            }
        } catch (JSONException | NullPointerException e) {
            // Unparseable or null input leaves the question open, so the next checker runs.
            chain.proceed(chain.getRequest());
        }
    }
}
