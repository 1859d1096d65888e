// Stands in for the browser engine's record of the scripts the app runs in its pages (Robolectric's
// WebView runs none): a shadow of WebView, over Robolectric's, that keeps each script handed to
// evaluateJavascript or loaded as a javascript: URL; the start driver prints them as page: lines.
package stubs.engine;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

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
        }
        super.loadUrl(url, headers);
    }
}
