// Stands in for the browser engine's record of the scripts the app runs in its pages (Robolectric's
// WebView runs none): a shadow of WebView, over Robolectric's, that keeps each script handed to
// evaluateJavascript or loaded as a javascript: URL; the start driver prints them as page: lines.
// As the engine does, it starts every other load: the client's onPageStarted, after loadUrl returns.
package stubs.engine;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    // Robolectric's loadUrl(url) hands on to this one, so each load is kept once.
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url != null && url.startsWith("javascript:")) {
            scripts.add(url);
        } else if (url != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getWebViewClient() != null && !wasDestroyCalled()) {
                    getWebViewClient().onPageStarted(page, url, null);
                }
            });
        }
        super.loadUrl(url, headers);
    }
}
