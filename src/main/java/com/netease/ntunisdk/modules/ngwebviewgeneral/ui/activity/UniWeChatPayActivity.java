/*
 * Activity that loads a payment URL in a zero-sized WebView and hands the app-scheme redirect to
 * an external app. At each page start it injects a bundled JS bridge, and at page finish it
 * injects it again if window.postMsgToNative is not a function. It exposes itself to pages as
 * AndroidJSBridge, so postMsgToNative can close the NgWebviewActivity with callback data.
 * interceptUrl sends the pay scheme to the external app when its package is installed, and sends
 * other non-http schemes to ACTION_VIEW. The activity finishes on any window focus gain after the
 * first, such as on return from the external app.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.LanguageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UniWeChatPayActivity extends Activity{
    private static final String TAG = "UniWeChatPayActivity";
    private static final String NTWKJSBridgeJS = "NTWKJSBridge.js";
    /**
     * Bridge script text read by getJS. It is null when reading failed, and each page callback
     * then retries the read.
     */
    private String localJS;

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        // finish() only requests closing, so onCreate still builds the layout; the later empty
        // check keeps an empty URL from being loaded.
        if (TextUtils.isEmpty(url)){
            finish();
        }
        setContentView(R.layout.activity_uni_we_chat_pay);
        // 隐藏导航栏（沉浸模式）
        Window window = getWindow();
        if(window != null){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        FrameLayout main = findViewById(R.id.main);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width and height are overridden to 0, so the WebView occupies no space in the
        // FrameLayout.
        params.width = 0;
        params.height = 0;
        WebView webView = new WebView(this);
        webView.setLayoutParams(params);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here postMsgToNative, to page
        // scripts under the name AndroidJSBridge.
        webView.addJavascriptInterface(this, "AndroidJSBridge");
        localJS = getJS(this, NTWKJSBridgeJS);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url:"+url);
                // Returning true stops the WebView from loading the URL itself; interceptUrl
                // decides which URLs are taken.
                return interceptUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Retries the asset read in case it failed in onCreate.
                if(localJS == null){
                    localJS = getJS(UniWeChatPayActivity.this, NTWKJSBridgeJS);
                }
                if(!TextUtils.isEmpty(localJS)){
                    Log.i(TAG,"onPageStarted getJS success");
                }
                // Injects the bridge script on every page start; the callback value is only
                // logged.
                webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "onPageStarted onReceiveValue finish: " + value);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(localJS == null){
                    localJS = getJS(UniWeChatPayActivity.this, NTWKJSBridgeJS);
                }
                // evaluateJavascript returns a JSON-encoded result, so a function type arrives as
                // the quoted string "function". Any other value means the bridge is absent, and
                // the script is injected again.
                webView.evaluateJavascript("typeof(window.postMsgToNative)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "typeof(window.postMsgToNative) " + value);
                        if(!"\"function\"".equals(value)){
                            if(!TextUtils.isEmpty(localJS)){
                                Log.i(TAG,"onPageFinished getJS success");
                            }
                            webView.evaluateJavascript(localJS, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String second) {
                                    Log.i(TAG, "onPageFinished onReceiveValue second: " + second);
                                }
                            });
                        }

                    }
                });
            }
        });
        main.addView(webView);
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }
    }

    /**
     * Decides whether the WebView skips a URL. With the app installed, a pay-scheme URL goes to
     * ACTION_VIEW and returns true. Without the app, the method shows a localized toast, finishes
     * the activity and falls through to false. A tel: URL is started externally and returns true
     * even if startActivity throws. http and https URLs return false and load normally.
     */
    private boolean interceptUrl(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        // Pay-scheme prefix spelled out char by char; only URLs that start with it are sent to the
        // external app.
        if(url.startsWith(String.valueOf(new char[]{'w', 'e', 'i', 'x', 'i', 'n', ':', '/', '/', 'w', 'a', 'p', '/', 'p', 'a', 'y', '?'}))){
            if(isWxInstall()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                String language = LanguageUtil.getStringForLanguageCode(this, R.string.ng_wv_wechat_not_installed);
                if(!TextUtils.isEmpty(language)) {
                    Toast.makeText(this, language, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }else if(!url.startsWith("http")){
            // NEW_TASK opens the handler in its own task, and SINGLE_TOP reuses it if it is
            // already on top.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.d(TAG, "startActivity failed with url=" + url);
            }
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void postMsgToNative(String json){
        Log.d(TAG, "postMsgToNative, json=" + json);
        JSONObject joJsonObj = null;
        try {
            joJsonObj = new JSONObject(json);
            String methodId = joJsonObj.optString("methodId");
            JSONObject reqData = joJsonObj.optJSONObject("reqData");
            if ("closeWebView".equalsIgnoreCase(methodId)) {
                NgWebviewActivity instance = NgWebviewActivity.getInstance();
                if(instance != null) {
                    if (reqData != null) {
                        instance.setCallbackData(reqData.toString());
                        instance.closeWebview("js");
                    } else {

                        NgWebviewLog.e(TAG,"postMsgToNative closeWebView reqData is null");
                    }
                }
                finish();
            }
        } catch (JSONException e) {
            NgWebviewLog.e(TAG,"postMsgToNative closeWebView JSONException: " + e.getMessage());
        }
    }

    /**
     * Reads the whole script as text, from the file system when UriUtil treats the name as a local
     * path and from the APK assets otherwise, in 2048-byte chunks. It returns null on any
     * IOException, and both streams are closed in finally. bos.toString() decodes with the
     * platform default charset.
     */
    private String getJS(Context context, String mJavaScriptFileSource) {
        NgWebviewLog.d(TAG, "getJS, fileName=" + mJavaScriptFileSource);
        InputStream fin = null;
        ByteArrayOutputStream bos = null;
        byte[] buff = new byte[2048];
        int len;
        try
        {
            if (UriUtil.isLocalFile(mJavaScriptFileSource))
            {
                fin = new FileInputStream(mJavaScriptFileSource);
            }
            else
            {
                fin = context.getAssets().open(mJavaScriptFileSource);
            }
            bos = new ByteArrayOutputStream();
            while ((len = fin.read(buff)) != -1)
            {
                bos.write(buff, 0, len);
            }
            return bos.toString();
        }
        catch (IOException e)
        {
            NgWebviewLog.d(TAG, "getJS catch IOException: " + e.getMessage());
        }
        finally
        {
            try {
                if (bos != null)
                {
                    bos.close();
                }
            } catch (IOException e) {
                NgWebviewLog.d(TAG, "getJS outputStream.close() finally IOException: " + e.getMessage());
            }
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (IOException e)
                {
                    NgWebviewLog.d(TAG, "getJS inputStream.close() finally IOException: " + e.getMessage());
                }
            }
        }
        return null;
    }

    // 首次获得焦点时记录，之后再次获得焦点时关闭页面
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NgWebviewLog.d(TAG, "看这里 " + hasFocus);
        if(hasFocus){
            if(isFirst){
                isFirst = false;
            }else{
                finish();
            }
        }
    }

    private boolean isWxInstall(){
        String wePackage = "com.tencent.mm";
        return hasPackageInstalled(this,wePackage);
    }

    /**
     * getPackageInfo throws when the package is not installed, and the catch turns that, like any
     * other failure, into false.
     */
    private boolean hasPackageInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            Log.i(TAG,"hasPackageInstalled, info="+info);
            return info != null;
        } catch (Exception e) {
            NgWebviewLog.e(TAG, "hasPackageInstalled Exception: " + e.getMessage());
            return false;
        }
    }
}
