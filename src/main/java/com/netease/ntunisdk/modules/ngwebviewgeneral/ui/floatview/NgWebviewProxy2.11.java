package com.netease.ntunisdk.modules.ngwebviewgeneral.ui.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.R;
import com.netease.ntunisdk.modules.ngwebviewgeneral.callback.WebViewCallback;
import com.netease.ntunisdk.modules.ngwebviewgeneral.entity.WebViewConfig;
import com.netease.ntunisdk.modules.ngwebviewgeneral.fallback.api.AbstractWebViewFallbackAgent;
import com.netease.ntunisdk.modules.ngwebviewgeneral.log.NgWebviewLog;
import com.netease.ntunisdk.modules.ngwebviewgeneral.ui.widget.UniWebView;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.BitmapUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.ResIdReader;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.SaveImageUtil;
import com.netease.ntunisdk.modules.ngwebviewgeneral.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

public class NgWebviewProxy2 {
	private Activity mNgWebviewContext;
	private WebViewConfig wvParams;
	private FrameLayout mUniWvRootView;

	private ImageView tBack;
	private ImageView tForward;
	private ImageView rBack;
	private ImageView rForward;

	private UniWebView uniWv;

	private String mImageURL;
	private WebViewCallback mWebViewCallbackOfIndependent;

	/**
	 * Handle native HTTP request from H5 by passing it to the WebView's FallbackAgent.
	 */
	private void handleNativeHttpRequest(JSONObject reqData, final String callbackId) {
		if (reqData == null) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "nativeHttpRequest reqData is null");
			return;
		}

		final AbstractWebViewFallbackAgent agent = (uniWv != null) ? uniWv.getFallbackAgent() : null;
		if (agent == null) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "nativeHttpRequest FallbackAgent is null");
			// The page still gets a reply in the same JSON shape as a normal result, so a waiting
			// callback id does not hang when no agent exists.
			onJsCallback(callbackId, "{\"code\":-1,\"httpCode\":-1,\"body\":\"\",\"headers\":{},\"errorMessage\":\"Agent not available\"}");
			return;
		}

		agent.handleNativeHttpRequest(reqData, callbackId, new AbstractWebViewFallbackAgent.NativeHttpRequestCallback() {
			@Override
			public void onResult(final String id, final String responseJson) {
				// Without an activity the response is dropped and the page receives nothing.
				if (mNgWebviewContext != null) {
					mNgWebviewContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onJsCallback(id, responseJson);
						}
					});
				}
			}
		});
	}

	/**
	 * refresh navigationBar status.
	 */
	public void refreshNavigationBar() {
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "refresh navigationBar status...");

		if (mNgWebviewContext == null) {
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "refreshNavigationBar——mGameContext is null");
			return;
		}
		// Views are looked up once and cached, even when uniWv is still null, so later refreshes
		// skip the lookup. wvParams must be set before this runs.
		if (rForward == null) {
			rForward = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "r_forward"));
		}
		if (rBack == null) {
			rBack = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "r_back"));
		}
		if (tForward == null) {
			tForward = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "t_forward"));
		}
		if (tBack == null) {
			tBack = (ImageView) mNgWebviewContext.findViewById(ResIdReader.getId(mNgWebviewContext, "t_back"));
		}

		if (uniWv == null) {
			return;
		}

		NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoBack : " + uniWv.canGoBack());
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "isCanGoForward : " + uniWv.canGoForward());
		if (uniWv.canGoBack()) {
			// In RTL the forward views show the back drawables, so what canGoBack decides lands on
			// the forward icons, and the other way round below.
			if (wvParams.isEnableRtl()) {
				tForward.setImageResource(R.drawable.ng_wv_p_q_s);
				rForward.setImageResource(R.drawable.ng_wv_p_q_s);
			} else {
				tBack.setImageResource(R.drawable.ng_wv_p_b_s);
				rBack.setImageResource(R.drawable.ng_wv_p_b_s);
			}
		} else {
			if (wvParams.isEnableRtl()) {
				tForward.setImageResource(R.drawable.ng_wv_p_q_d);
				rForward.setImageResource(R.drawable.ng_wv_p_q_d);
			} else {
				tBack.setImageResource(R.drawable.ng_wv_p_b_d);
				rBack.setImageResource(R.drawable.ng_wv_p_b_d);
			}
		}
		if (uniWv.canGoForward()) {
			if (wvParams.isEnableRtl()) {
				tBack.setImageResource(R.drawable.ng_wv_p_b_s);
				rBack.setImageResource(R.drawable.ng_wv_p_b_s);
			} else {
				tForward.setImageResource(R.drawable.ng_wv_p_q_s);
				rForward.setImageResource(R.drawable.ng_wv_p_q_s);
			}
		} else {
			if (wvParams.isEnableRtl()) {
				tBack.setImageResource(R.drawable.ng_wv_p_b_d);
				rBack.setImageResource(R.drawable.ng_wv_p_b_d);
			} else {
				tForward.setImageResource(R.drawable.ng_wv_p_q_d);
				rForward.setImageResource(R.drawable.ng_wv_p_q_d);
			}
		}
	}

	/**
	 * JS callback for gmbridge.
	 */
	public void jsCallbackOfGmbridge(final String reqId, final String funcName) {
		if (uniWv == null || !wvParams.isGmbridge()) {
			return;
		}
		// The typeof guard turns a call to an undefined function into a false expression instead
		// of a ReferenceError. A null reqId is formatted as the text null.
		final String jsCode = String.format("javascript:typeof %s !== 'undefined' && %s('%s')", funcName, funcName, escapeJsString(reqId));
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "call js  :  %s", jsCode);
		uniWv.evaluateJavascript(jsCode, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				// Nothing...
			}
		});
	}

	/**
	 * JS callback.
	 */
	public void onJsCallback(final String callbackId, final String EscapeJSString) {
		// The timestamp is taken before posting to the UI thread, so the page receives the time
		// the native side sent the result, not the time the script ran.
		final long nativeSendTime = System.currentTimeMillis();
		if (mNgWebviewContext != null) {
			mNgWebviewContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty id or payload drops the callback without any log, so the page never
					// receives a reply for that id.
					if (uniWv != null && !TextUtils.isEmpty(EscapeJSString) && !TextUtils.isEmpty(callbackId)) {
						// Escape the callback id and the dynamic payload content for native->H5 callback parameter passing
						// (apostrophe and backslash) to prevent broken execution or injection.
						String escapedCallbackId = escapeJsString(callbackId);
						String safeEscapeJSString = escapeJsString(EscapeJSString);
						uniWv.evaluateJavascript("window.UniSDKNativeCallback",
								"'" + escapedCallbackId + "', '" + safeEscapeJSString + "', " + nativeSendTime);
					}
				}
			});
		}
	}

	/**
	 * Escape a string so it can be embedded inside a single-quoted JS string
	 * without breaking the script.
	 *
	 * Only the characters that affect the parameter boundary of the
	 * evaluateJavascript call (apostrophe + backslash) are escaped here;
	 * things like \n / \r / \t are left untouched to avoid changing the JSON content.
	 *
	 * @param input original string
	 * @return escaped string, or null when the input is null
	 */
	private static String escapeJsString(String input) {
		if (input == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(input.length() + 16);
		// Each character is handled once, so unlike escapeJavaScriptString the order of the two
		// checks does not matter. For it's\x the output is it\'s\\x.
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == '\\') {
				result.append("\\\\");
			} else if (c == '\'') {
				result.append("\\'");
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Escapes a string for use inside a single-quoted JavaScript string literal.
	 * This escapes backslashes and single quotes.
	 */
	private String escapeJavaScriptString(String input) {
		if (input == null) {
			return null;
		}
		// Backslashes must be doubled before quotes are escaped. For a'b this gives a\'b, but with
		// the order swapped the added backslash would be doubled into a\\'b, which ends the JS
		// string early.
		return input.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * JS callback with both the callback id and the payload escaped.
	 */
	public void onJsCallback2(final String callbackId, final String EscapeJSString) {
		final long nativeSendTime = System.currentTimeMillis();
		if (mNgWebviewContext != null) {
			mNgWebviewContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (uniWv != null && !TextUtils.isEmpty(EscapeJSString) && !TextUtils.isEmpty(callbackId)) {
						// Escape the content before passing to JavaScript
						String safeCallbackId = escapeJavaScriptString(callbackId);
						String safeEscapeJSString = escapeJavaScriptString(EscapeJSString);
						uniWv.evaluateJavascript("window.UniSDKNativeCallback",
								"'" + safeCallbackId + "', '" + safeEscapeJSString + "', " + nativeSendTime);
					}
				}
			});
		}
	}

	/***
	 * Execute JS code using WebView
	 */
	public void onExecuteJsText(final String JSText) {
		NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText JSText: " + JSText);
		// Empty script text returns before the activity check, so nothing is posted to the UI
		// thread.
		if (TextUtils.isEmpty(JSText)) {
			NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText JSText is null");
			return;
		}

		if (mNgWebviewContext == null) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText mGameContext is null");
			return;
		}

		mNgWebviewContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (null == uniWv) {
						NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText uniWv is null");
						return;
					}

					ValueCallback<String> jsCallback = new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							NgWebviewLog.i("UniSDK NgWebviewProxy2", "onExecuteJsText onReceiveValue: " + value);
							try {
								// The script's result is forwarded only when an independent
								// callback is set. Failures in that callback are logged and not
								// rethrown.
								if (null != mWebViewCallbackOfIndependent) {
									mWebViewCallbackOfIndependent.executeJS(value);
								}
							} catch (Exception e) {
								NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText Exception: " + e.getMessage());
							}
						}
					};
					uniWv.evaluateJavascript(JSText, jsCallback);
				} catch (Exception e) {
					NgWebviewLog.e("UniSDK NgWebviewProxy2", "onExecuteJsText Exception: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * URL is used to open a new URL
	 *
	 * @param url: Open URL
	 */
	public void onLoadNewUrl(final String url) {
		NgWebviewLog.i("UniSDK NgWebviewProxy2", "onLoadNewUrl url: " + url);

		if (null != mNgWebviewContext) {
			mNgWebviewContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (uniWv != null) {
						// The url is passed on unchecked. The call is skipped without a log when
						// the webview is gone.
						uniWv.loadUrl(url);
					}
				}
			});
		}
	}

	/**
	 * Save pictures from web info to photo album
	 *
	 * @param url: image URL or base64 image data
	 */
	private void saveWebImg(final String identifier, final String url, final boolean isHideToolBar) {
		// Image fetching and file writing run on a new thread. Results reach the page through
		// onJsCallback, which posts back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// When isHideToolBar is false nothing is saved and no callback reaches the
					// page.
					if (isHideToolBar) {
						Bitmap bitmap = null;

						// Anything that is not an http or https URL is decoded as base64 image
						// data.
						if (!TextUtils.isEmpty(url) && !UriUtil.isHttpOrHttps(url)) {
							bitmap = BitmapUtil.base64ToBitmap(url);
						} else if (!TextUtils.isEmpty(url)) {
							bitmap = BitmapUtil.getRemoteBitmap(url);
						} else {
							NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImg url and data is null");
						}
						saveImageToPhotos(mNgWebviewContext, bitmap, identifier);
					}

				} catch (Exception e) {
					NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveWebImg Exception: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * SaveImageToPhotos
	 *
	 * @param context:       context
	 * @param mBitmap:       Save Bitmap
	 */
	private void saveImageToPhotos(Context context, Bitmap mBitmap, final String identifier) {
		File appDir = context.getExternalFilesDir("ngwebview");
		if (!appDir.exists()) {
			boolean ret = appDir.mkdir();
			NgWebviewLog.d("UniSDK NgWebviewProxy2", "appDir.mkdir(): " + ret);
		}
		// fileName
		String fileName = "";
		boolean isSuccess = false;
		final JSONObject resultJson = new JSONObject();
		// The extension comes from mImageURL, not from the url passed to saveWebImg. The bitmap is
		// always written as JPEG whatever the extension.
		if (UriUtil.isHttpOrHttps(mImageURL)) {
			fileName = System.currentTimeMillis() + ".jpg";
		} else {
			String ext = UriUtil.extractImageFormat(mImageURL);
			ext = TextUtils.isEmpty(ext) ? ".jpg" : ext;
			fileName = System.currentTimeMillis() + ext;
		}
		// fileName always carries the millisecond prefix, so isSuccess only becomes false when the
		// write below throws.
		isSuccess = !TextUtils.isEmpty(fileName);
		NgWebviewLog.d("UniSDK NgWebviewProxy2", "saveImageToPhotos() fileName:  " + fileName);
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// A null bitmap, for example from an empty url, throws here and is reported to the
			// page as failed.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos Exception: " + e.getMessage());
			isSuccess = false;
		}

		String fileAbsolutePath = file.getPath();
		if (!isSuccess) {
			try {
				resultJson.put("result", "failed");
				onJsCallback(identifier, resultJson.toString());
				return;
			} catch (JSONException e) {
				NgWebviewLog.e("UniSDK NgWebviewProxy2", "saveImageToPhotos onJsCallback JSONException: " + e.getMessage());
			}
		}

		SaveImageUtil.save(context, "image", fileAbsolutePath,
				"ngwebview", new SaveImageUtil.OnSaveResultListener() {
					@Override
					public void onResult(SaveImageUtil.SaveResult saveResult, String e) {
						try {
							// Only a non-null SaveResult counts as success. The error text e is
							// not passed to the page.
							if (saveResult != null) {
								resultJson.put("result", "success");
							} else {
								resultJson.put("result", "failed");
							}
							onJsCallback(identifier, resultJson.toString());
						} catch (Exception ex) {
							NgWebviewLog.e("UniSDK NgWebviewProxy2", "SaveImageUtil.save onResult Exception: " + ex.getMessage());
						}
					}
				});
	}

	/**
	 * Set up the close button of the ngwebview
	 */
	private void initNgwebviewCloseBtn() {
		ImageView ngwebview_close = (ImageView) mUniWvRootView.findViewById(
				ResIdReader.getId(mNgWebviewContext, "ngwebview_close"));
		if (wvParams.isCloseButtonVisible()) {
			// 设置关闭按钮位置和尺寸
			FrameLayout.LayoutParams closebtn_layoutParams =
					(FrameLayout.LayoutParams) ngwebview_close.getLayoutParams();
			closebtn_layoutParams.width = wvParams.getCloseBtnWidth();
			closebtn_layoutParams.height = wvParams.getCloseBtnHeight();
			// Only the left and top margins are set, so the origin is measured from the top-left
			// of the parent FrameLayout.
			closebtn_layoutParams.setMargins(wvParams.getCloseBtnOriginX(), wvParams.getCloseBtnOriginY(), 0, 0);
			ngwebview_close.setLayoutParams(closebtn_layoutParams);
			ngwebview_close.setVisibility(View.VISIBLE);
		} else {
			ngwebview_close.setVisibility(View.GONE);
		}
		// The click listener is attached even when the button is hidden, so showing it later needs
		// no extra setup.
		ngwebview_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWebview("button");
			}
		});
	}

}
