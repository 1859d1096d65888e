/*
 * Lets several handlers share one WebChromeClient. Each handler registers a contract, and each
 * event is offered to the contracts in registration order until one returns true. Unclaimed events
 * fall through to the default WebChromeClient behaviour. Only onJsPrompt must be implemented; the
 * other contract methods default to declining.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.webkit;

import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 把 prompt、全屏视频与选择文件分发给登记的各个处理方
 */
public class UniWebChromeClient extends WebChromeClient {
    public interface UniWebChromeClientContract {
        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        default boolean onShowCustomView(View view, CustomViewCallback callback) {
            return false;
        }

        default boolean onHideCustomView() {
            return false;
        }

        default boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            return false;
        }
    }

    /**
     * Contracts are consulted in the order addContract was called; a contract added twice is asked
     * twice.
     */
    private final List<UniWebChromeClientContract> contracts = new ArrayList<>();

    public void addContract(UniWebChromeClientContract contract) {
        contracts.add(contract);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        for (UniWebChromeClientContract contract : contracts) {
            // A true return means this contract owns the JsPromptResult and must confirm or cancel
            // it; later contracts are not asked.
            if (contract.onJsPrompt(view, url, message, defaultValue, result)) {
                return true;
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        for (UniWebChromeClientContract contract : contracts) {
            if (contract.onShowCustomView(view, callback)) {
                return;
            }
        }
        // Reached only when no contract claimed the view.
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        for (UniWebChromeClientContract contract : contracts) {
            if (contract.onHideCustomView()) {
                return;
            }
        }
        super.onHideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        for (UniWebChromeClientContract contract : contracts) {
            // A contract that returns true takes over filePathCallback. It must eventually deliver
            // a value to it, even null on cancel, or the WebView will not open another chooser.
            if (contract.onShowFileChooser(filePathCallback, params)) {
                return true;
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, params);
    }
}
