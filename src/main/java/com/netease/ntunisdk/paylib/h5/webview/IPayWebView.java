/*
 * Defines the contract a host activity drives: it opens a page with a config and callback,
 * controls visibility, sends callback data, JS text or URLs to the page, and forwards each
 * activity lifecycle, result, permission, focus, configuration and multi-window event.
 * appendUserAgent returns the instance for chaining, and onBackPressed reports whether the page
 * consumed the press.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IPayWebView {

	public void setDebugMode(boolean isDebugMode);
	public WebViewCallback getWebViewCallback();
	public void onCreate(Activity activity, Bundle savedInstanceState);
	public void openWebView(Activity activity, String targetUrl, WebViewConfig webViewConfig, WebViewCallback webViewCallback);
	public void controlWebView(String type);
	public void callbackToWeb(String cbId, String extra);
	public void executeJSText(String jsText);
	public void loadUrl(String url);
	public IPayWebView appendUserAgent(String ua);
	public void onStart();
	public void onRestart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	public boolean onBackPressed();
	public void onWindowFocusChanged(boolean hasFocus);
	public void onConfigurationChanged(Configuration newConfig);
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode);
}
