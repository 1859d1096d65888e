/*
 * Base page for the SDK's web screens. onCreate inflates the web view layout, registers a JsBridge
 * under BRIDGE_NAME and routes page-start and page-finished events to onPageStart and the title.
 * handleTaskResult loads the URL a task returned or shows its error. JavaScript calls arrive
 * through the bridge, which moves each call to the UI thread and then calls the matching page
 * method; most of these methods are empty hooks for subclasses to override.
 */
package com.netease.mpay.widget.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BasePage;
import com.netease.mpay.R;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.webview.js.WebViewEx;

/**
 * A page showing a web view whose JavaScript talks to the SDK through a bridge object
 * ("NeteaseMpayJSBridge"). Back goes back in the web history, then cancels the page.
 */
public abstract class BaseWebViewActivity extends BasePage {
    public static final String BRIDGE_NAME = "NeteaseMpayJSBridge";

    protected WebViewEx webView;

    public BaseWebViewActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Overridable so that a subclass can register its own bridge subclass or mode; it is called
     * once in each onCreate, before anything is loaded.
     */
    protected JsBridge createJsBridge() {
        return new JsBridge(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a WebViewEx with id netease_mpay__webview and a view
        // netease_mpay__action_back, because a null from either findViewById makes the following
        // calls throw NullPointerException.
        activity.setContentView(R.layout.netease_mpay__webview);
        webView = activity.findViewById(R.id.netease_mpay__webview);
        // Registered before any URL is loaded, so the first page already sees the bridge object.
        webView.addJavascriptInterface(createJsBridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's title is known only once loading finishes, so it is read here.
                setTitle(view.getTitle());
            }
        });
        activity.findViewById(R.id.netease_mpay__action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button closes the whole page, unlike the back key, which steps
                // through the web history first.
                closeWindow();
            }
        });
    }

    /**
     * A task that ended without error loads the URL it returned; an error is shown and closes the
     * page.
     */
    protected void handleTaskResult(TaskCallback.TaskError err) {
        // When isNone reports no error, err.data is taken as the URL to load; on an error, the
        // alert's OK button closes the window.
        if (err.isNone()) {
            webView.loadUrl(err.data);
            return;
        }
        getToaster().showAlert(err.message, activity.getString(R.string.netease_mpay__ok), (dialog, which) -> closeWindow(),
                null, null, false);
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onDialogCancel();
        }
        // Returns true in both branches, so the host treats every back press as handled.
        return true;
    }

    public void closeWindow() {
        activity.finish();
    }

    public void onDialogCancel() {
        activity.finish();
    }

    /**
     * By default a verification just closes the page and ignores the token.
     */
    public void onVerify(String token) {
        closeWindow();
    }

    public void onVerifyFailure(String message) {
        toast(message);
    }

    /**
     * This hook and the ones below do nothing unless a subclass overrides them.
     */
    protected void onPageStart() {
    }

    public void clientLog(String message) {
    }

    public void onLogout(String errorCode) {
    }

    public void onSignOneStepPay(String params) {
    }

    public void onGLFaceDetect(String params) {
    }

    public void onYiDunAliveDetect(String params) {
    }

    /**
     * Calls from the page's JavaScript, run on the main thread.
     */
    public class JsBridge {
        protected final int mode;

        public JsBridge(int mode) {
            this.mode = mode;
        }

        /**
         * JavaScript interface methods are called on a thread owned by the WebView, not on the
         * main thread, so each bridge call is handed to runOnUiThread before it touches the page.
         */
        private void post(Runnable r) {
            activity.runOnUiThread(r);
        }

        @JavascriptInterface
        public void close() {
            post(() -> closeWindow());
        }

        @JavascriptInterface
        public void verify(final String token) {
            post(() -> onVerify(token));
        }

        @JavascriptInterface
        public void verifyFailure(final String message) {
            post(() -> onVerifyFailure(message));
        }

        @JavascriptInterface
        public void clientLog(final String message) {
            // The outer-class qualifier is needed here; a bare clientLog would call this bridge
            // method again and recurse.
            post(() -> BaseWebViewActivity.this.clientLog(message));
        }

        @JavascriptInterface
        public void logout(final String errorCode) {
            post(() -> onLogout(errorCode));
        }

        @JavascriptInterface
        public void signOneStepPay(final String params) {
            post(() -> onSignOneStepPay(params));
        }

        @JavascriptInterface
        public void glFaceDetect(final String params) {
            post(() -> onGLFaceDetect(params));
        }

        @JavascriptInterface
        public void yiDunAliveDetect(final String params) {
            post(() -> onYiDunAliveDetect(params));
        }
    }
}
