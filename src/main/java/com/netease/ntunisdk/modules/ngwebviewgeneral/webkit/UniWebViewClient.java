/*
 * Fans WebViewClient page events out to registered contracts. Page start and finish go to every
 * contract in registration order, after the default handling. URL overriding stops at the first
 * contract that claims the URL.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.webkit;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 把页面事件分发给登记的各个处理方
 */
public class UniWebViewClient extends WebViewClient {
    public interface UniWebViewClientContract {
        void onPageStarted(WebView webView, String url, Bitmap favIcon);

        void onPageFinished(WebView webView, String url);

        /**
         * Defaults to false, so a contract that only tracks pages never blocks navigation.
         */
        default boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }
    }

    private final List<UniWebViewClientContract> contracts = new ArrayList<>();

    public void addContract(UniWebViewClientContract contract) {
        contracts.add(contract);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        for (UniWebViewClientContract contract : contracts) {
            contract.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (UniWebViewClientContract contract : contracts) {
            contract.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Forwards the request form to the string form, so contracts see a single entry point
        // whichever overload the WebView calls.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (UniWebViewClientContract contract : contracts) {
            if (contract.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        // With no claimant, returning false lets the WebView load the URL itself.
        return false;
    }
}
